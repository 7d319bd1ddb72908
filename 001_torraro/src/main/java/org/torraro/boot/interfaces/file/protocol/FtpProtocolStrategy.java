/*
 * Handles the FTP protocol by passing reads and uploads to ClientTemplate, which chooses pooled or
 * direct transfer from the file configuration. FileFactory registers it under the FTP protocol
 * code.
 */
package org.torraro.boot.interfaces.file.protocol;

import java.io.InputStream;
import java.util.List;

import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.enums.FileProtocol;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * FTP读取
 *
 */
@Component
public class FtpProtocolStrategy implements FileProtocolStrategy {

    private final ClientTemplate clientTemplate;

    @Autowired
    public FtpProtocolStrategy(ClientTemplate clientTemplate) {
        this.clientTemplate = clientTemplate;
    }

    @Override
    public List<String> invoke(FileConfigDTO fileConfigDTO, FileFactory fileFactory) {
        // On the non-pooled path, ClientTemplate picks FTP or SFTP from the DTO's protocol value,
        // not from this class.
        return clientTemplate.read(fileConfigDTO, fileFactory);
    }

    @Override
    public void upload(FileConfigDTO fileConfigDTO, InputStream inputStream) {
        clientTemplate.upload(fileConfigDTO, inputStream);
    }

    @Override
    public String targetType() {
        return FileProtocol.FTP.name();
    }
}
