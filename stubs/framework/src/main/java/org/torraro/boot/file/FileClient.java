package org.torraro.boot.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import io.pelnetro.core.domain.Page;
import io.pelnetro.core.domain.PageInfo;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.file.dto.FileDTO;
import org.torraro.boot.file.dto.FileParamsDTO;

/**
 * Stand-in for the framework's file service client, keeping the files in a local folder (the root). A file lies at
 * {@code <root>/<bucket>/<directory>/<attachment>/<name>}; its key is that path below the root. A file URL is a key,
 * or any URL whose path is a key; a URL given with a bucket is read below that bucket unless its path starts with
 * it. Tenants and storage codes do not divide the folder.
 */
public class FileClient {

    private final Path root;

    public FileClient(Path root) {
        this.root = root;
    }

    /**
     * The files (not folders) of the folder the parameters name, by name; a size of 0 or less gives all of them.
     */
    public Page<FileDTO> pageFiles(FileParamsDTO params, int page, int size) {
        Path folder = root;
        for (String part : new String[]{params.getBucketName(), params.getDirectory(), params.getAttachmentUUID()}) {
            if (StringUtils.isNotBlank(part)) {
                folder = folder.resolve(StringUtils.strip(part, "/"));
            }
        }
        List<FileDTO> files = Collections.emptyList();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> paths = Files.list(folder)) {
                files = paths.filter(Files::isRegularFile).sorted().map(this::toFileDTO).collect(Collectors.toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        long total = files.size();
        if (size > 0) {
            files = files.stream().skip((long) page * size).limit(size).collect(Collectors.toList());
        }
        return new Page<>(files, new PageInfo(page, size), total);
    }

    public InputStream downloadFile(Long tenantId, String url) {
        return open(keyOf(url));
    }

    public InputStream downloadFile(Long tenantId, String bucketName, String url) {
        String key = keyOf(url);
        if (StringUtils.isNotBlank(bucketName) && !key.startsWith(bucketName + "/")) {
            key = bucketName + "/" + key;
        }
        return open(key);
    }

    public String getFileName(String url) {
        return StringUtils.substringAfterLast("/" + keyOf(url), "/");
    }

    private InputStream open(String key) {
        try {
            return Files.newInputStream(root.resolve(key));
        } catch (IOException e) {
            throw new UncheckedIOException("file " + key + " cannot be read", e);
        }
    }

    private String keyOf(String url) {
        String path = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? StringUtils.substringAfter(url.substring(url.indexOf("://") + 3), "/") : url;
        return StringUtils.stripStart(StringUtils.substringBefore(path, "?"), "/");
    }

    private FileDTO toFileDTO(Path path) {
        FileDTO fileDTO = new FileDTO();
        fileDTO.setFileName(path.getFileName().toString());
        fileDTO.setFileKey(root.relativize(path).toString().replace('\\', '/'));
        try {
            fileDTO.setFileSize(Files.size(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fileDTO;
    }
}
