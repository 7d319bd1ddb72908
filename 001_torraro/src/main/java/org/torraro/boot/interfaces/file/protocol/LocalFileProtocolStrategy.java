/*
 * Reads files from the local file system. The configured path may be a single file, or a directory
 * whose direct children are scanned. Each file whose suffix is allowed and whose name fully
 * matches the pattern goes to the FileProcessStrategy for its suffix. When archiving is enabled,
 * each processed file is copied to the success archive directory, or to the failed one if
 * processing throws. A path that does not exist yields an empty list.
 */
package org.torraro.boot.interfaces.file.protocol;

import io.pelnetro.core.exception.CommonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.enums.FileProtocol;
import org.torraro.core.message.MessageAccessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本地文件读取
 *
 */
@Component
public class LocalFileProtocolStrategy implements FileProtocolStrategy {

    private final FileSizeConfig fileConfig;

    @Autowired
    public LocalFileProtocolStrategy(FileSizeConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    @Override
    public List<String> invoke(FileConfigDTO fileConfigDTO, FileFactory fileFactory) {
        List<String> fileList = new ArrayList<>();
        File file = new File(fileConfigDTO.getPath());

        if (file.exists()) {
            // An empty or null file name matches everything; otherwise the regular expression must
            // match the full name.
            Pattern pattern = Pattern.compile(StringUtils.isNotEmpty(fileConfigDTO.getFileName()) ? fileConfigDTO.getFileName() : ".*");
            if (file.isFile()) {
                // The suffix is the text after the last dot, or the whole name when there is none.
                // The allowed list is matched case-sensitively.
                if (fileConfigDTO.getSuffixList().contains(file.getName().substring(file.getName().lastIndexOf(".") + 1))) {
                    if (pattern.matcher(file.getName()).matches()) {
                        fileList.add(build(file, fileConfigDTO, fileFactory));
                    }
                }
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error, which here becomes a
                // NullPointerException rather than an empty result.
                listFile(fileList, Objects.requireNonNull(file.listFiles()), fileConfigDTO, fileFactory, pattern);
            }
        }
        return fileList;
    }


    @Override
    public void upload(FileConfigDTO fileConfigDTO, InputStream inputStream) {
        // ignore
    }

    /**
     * Scans one level only; subdirectories are skipped, not descended into.
     */
    private void listFile(List<String> fileList, File[] files, FileConfigDTO fileConfigDTO, FileFactory fileFactory, Pattern pattern) {

        for (File file : files) {
            if (file.isFile()) {
                if (fileConfigDTO.getSuffixList().contains(file.getName().substring(file.getName().lastIndexOf(".") + 1))) {
                    if (pattern.matcher(file.getName()).matches()) {
                        fileList.add(build(file, fileConfigDTO, fileFactory));
                    }
                }
            }
        }
    }

    private String build(File file, FileConfigDTO fileConfigDTO, FileFactory fileFactory) {
        // The size check runs before the file is opened, so an oversized file is neither processed
        // nor archived. The exception stops the whole read.
        if (file.length() >= fileConfig.getSize()) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size", fileConfig.getMaxFileSize()).getDesc());
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // 获取文件后缀
            String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // Dots become dashes in the name passed on, so "data.v1.xml" becomes "data-v1-xml".
            String processString = fileFactory.fileProcessStrategy(suffix).process(file.getName().replace(".", "-"), fileConfigDTO, fileInputStream);
            // 如果要是归档
            if (fileConfigDTO.getEnableArchive()) {
                // 成功归档
                archive(fileConfigDTO.getSuccessArchive(), file.getName(), file);
            }
            return processString;
        } catch (IOException | DocumentException e) {
            // Only IOException and DocumentException reach this branch. A CommonException thrown
            // by the success archive is not caught here, so that file is not also copied to the
            // failed archive.
            if (fileConfigDTO.getEnableArchive()) {
                // 失败归档
                archive(fileConfigDTO.getFailedArchive(), file.getName(), file);
            }
            throw new CommonException(e);
        }
    }

    /**
     * 归档处理
     * @param archivePath 归档地址
     * @param fileName 文件名
     * @param file 文件
     */
    private void archive(String archivePath, String fileName, File file) {
        // The source file is copied, not moved, so the original stays at its path.
        File pathFile = new File(archivePath);
        // 文件夹不存在，进行创建
        if (!pathFile.exists()) {
            // If the directory cannot be created, the copy below fails and its IOException
            // surfaces as a CommonException.
            pathFile.mkdirs();
        }

        File destFile = new File(archivePath + "/" + fileName);
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                throw new CommonException(e);
            }
        }

        try(FileInputStream inputStream = new FileInputStream(file)) {
            // Overwrites destFile, so an earlier archive with the same file name is replaced.
            FileUtils.copyInputStreamToFile(inputStream, destFile);
        } catch (IOException e) {
            throw new CommonException(e);
        }

    }



    @Override
    public String targetType() {
        // Key under which FileFactory registers this strategy.
        return FileProtocol.LOCAL_FILE.name();
    }
}
