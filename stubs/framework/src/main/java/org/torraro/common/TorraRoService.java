package org.torraro.common;

/**
 * Stand-in for the framework's service registry constants: each service's Redis database, and the interface
 * service's file bucket.
 */
public final class TorraRoService {

    private TorraRoService() {
    }

    public static final class Interface {
        public static final int REDIS_DB = 1;
        public static final String BUCKET_NAME = "torraro-interface";

        private Interface() {
        }
    }

    public static final class Platform {
        public static final int REDIS_DB = 2;

        private Platform() {
        }
    }
}
