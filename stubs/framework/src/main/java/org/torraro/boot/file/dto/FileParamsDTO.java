package org.torraro.boot.file.dto;

/**
 * Stand-in for the framework's file query: the bucket, the directory in it, the attachment (batch) the files belong
 * to, and the storage configuration.
 */
public class FileParamsDTO {

    private String bucketName;
    private String directory;
    private String attachmentUUID;
    private String storageCode;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getAttachmentUUID() {
        return attachmentUUID;
    }

    public void setAttachmentUUID(String attachmentUUID) {
        this.attachmentUUID = attachmentUUID;
    }

    public void setStorageCode(String storageCode) {
        this.storageCode = storageCode;
    }
}
