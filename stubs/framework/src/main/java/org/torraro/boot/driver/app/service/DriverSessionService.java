package org.torraro.boot.driver.app.service;

import javax.sql.DataSource;

import org.torraro.starter.driver.core.session.DriverSession;

/**
 * Stand-in for the framework's datasource registry: every datasource code of every tenant opens a session on the
 * application's own DataSource.
 */
public class DriverSessionService {

    private final DataSource dataSource;

    public DriverSessionService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DriverSession getDriverSession(Long tenantId, String datasourceCode) {
        return new DriverSession(dataSource);
    }
}
