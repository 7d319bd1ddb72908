/*
 * Adapts an input stream to Spring's MultipartFile by reading the stream fully into a byte array
 * at creation, so every later call serves that array. The one name answers both getName and
 * getOriginalFilename.
 */
package org.torraro.boot.interfaces.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 由输入流构建的文件, 内容读入内存
 */
public class InputStreamMultipartFile implements MultipartFile {

    private final String name;

    private final String contentType;

    private final byte[] content;

    private InputStreamMultipartFile(String name, String contentType, byte[] content) {
        this.name = name;
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * @param fileName    文件名
     * @param contentType 文件类型
     * @param inputStream 文件内容, 读完后关闭
     * @return MultipartFile
     */
    public static MultipartFile create(String fileName, String contentType, InputStream inputStream) {
        // Try-with-resources closes the caller's stream once it is read, even when reading fails.
        // A null stream is skipped by the close and yields an empty file of size 0.
        try (InputStream in = inputStream) {
            return new InputStreamMultipartFile(fileName, contentType, in == null ? new byte[0] : IOUtils.toByteArray(in));
        } catch (IOException e) {
            // The read failure is rethrown unchecked, so create declares no IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOriginalFilename() {
        return name;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean isEmpty() {
        return content.length == 0;
    }

    @Override
    public long getSize() {
        return content.length;
    }

    @Override
    public byte[] getBytes() {
        // Returns the held array itself, so a caller's changes to it show in every later read.
        return content;
    }

    @Override
    public InputStream getInputStream() {
        // Each call gets a new stream that starts at the first byte.
        return new ByteArrayInputStream(content);
    }

    @Override
    public void transferTo(File dest) throws IOException {
        Files.write(dest.toPath(), content);
    }
}
