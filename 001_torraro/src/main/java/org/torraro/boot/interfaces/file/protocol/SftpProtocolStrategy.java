/*
 * Reads files over SFTP by handing the work to ClientTemplate.read. On its non-pooled path, read
 * picks SFTPUtils when the DTO's protocol is "SFTP". FileFactory registers this class under the
 * SFTP protocol code.
 */
package org.torraro.boot.interfaces.file.protocol;

import java.io.InputStream;
import java.util.List;

import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.enums.FileProtocol;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sftp 读取
 *
 */
@Component
public class SftpProtocolStrategy implements FileProtocolStrategy {

    private final ClientTemplate clientTemplate;

    @Autowired
    public SftpProtocolStrategy(ClientTemplate clientTemplate) {
        this.clientTemplate = clientTemplate;
    }

    @Override
    public List<String> invoke(FileConfigDTO fileConfigDTO, FileFactory fileFactory) {
        // FTP and SFTP share the same read path. With pooling on, the connection type comes from
        // the pool configuration, whose type is set from the DTO's protocol.
        return clientTemplate.read(fileConfigDTO, fileFactory);
    }

    @Override
    public void upload(FileConfigDTO fileConfigDTO, InputStream inputStream) {

    }

    @Override
    public String targetType() {
        return FileProtocol.SFTP.name();
    }
}
