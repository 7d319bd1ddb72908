package org.torraro.boot.file.dto;

/**
 * Stand-in for the framework's description of a stored file: its name, size in bytes and key (its path in the
 * store).
 */
public class FileDTO {

    private String fileName;
    private long fileSize;
    private String fileKey;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
