/*
 * Checks FILE interfaces that read a folder's files and return them as one payload keyed by file
 * name, with the dot turned into a dash. The files are reached over a local folder, embedded FTP
 * and SFTP servers rooted at the temp dir, and the file service's folder. Each test writes files,
 * caches a FILE server, interface and FileConfigDTO through cacheFileInterface, invokes, and
 * checks the payload and where files were archived. A file that fails to parse goes to the success
 * folder's "-failed" sibling. Tests that change the shared FileSizeConfig pool settings restore
 * them in finally, and callAtOnce runs calls on four threads to check that interfaces keep their
 * own files and pools.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.pool.FileConnectionPoolManager;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 * FILE interfaces read the matching files of a folder over LOCAL_FILE, FTP, SFTP and the file service; the FTP
 * and SFTP servers run embedded on loopback.
 */
class FileInvokeTest extends InvokeTestSupport {

    /**
     * What a REST return of restFiles must equal. The csv becomes rows keyed by header, the json
     * is parsed, each Excel file maps sheet S to rows, and the txt becomes its text.
     */
    private static final String REST_FILES = "{\"a-csv\":[{\"id\":\"1\",\"name\":\"x\"}],\"b-json\":{\"k\":[1,2]},"
            + "\"c-xls\":{\"S\":[{\"col\":\"v\"}]},\"d-xlsx\":{\"S\":[{\"col\":\"v\"}]},\"e-txt\":\"hello\"}";

    /**
     * An application bean shared across tests, so any change to its pool settings is undone in
     * finally.
     */
    @Autowired
    private FileSizeConfig fileSizeConfig;
    @Autowired
    private FileConnectionPoolManager poolManager;

    /**
     * A fresh folder per test, also the FTP home and the SFTP root, so "/in" on those servers is
     * dir/in.
     */
    @TempDir
    Path dir;

    @Test
    void localFolderRestPagedAndArchived() throws Exception {
        Path in = restFiles(dir.resolve("in"));
        // f.xml is not among the five entries checked, so a REST return leaves it out.
        Files.write(in.resolve("f.xml"), "<r/>".getBytes(StandardCharsets.UTF_8));
        // A success archive of dir/ok also sets dir/ok-failed for failures.
        cacheFileInterface("FILE_LOCAL", "FILE_REST", "REST", false, config("LOCAL_FILE", null, in.toString(), dir + "/ok"));

        ResponsePayloadDTO all = invoke("FILE_LOCAL", "FILE_REST", new RequestPayloadDTO());
        RequestPayloadDTO secondPage = new RequestPayloadDTO();
        secondPage.setRequestParamMap(new HashMap<>());
        secondPage.getRequestParamMap().put("page", "2");
        secondPage.getRequestParamMap().put("size", "3");

        assertThat(all.getStatus()).isEqualTo("200");
        // The return type header echoes the publish type.
        assertThat(all.getTargetResponseHeaders()).containsEntry("H-File-Return-Type", "REST");
        assertRestFiles(all.getPayload());
        // Of the five REST entries, page 2 at size 3 holds the last two, so pages count from 1
        // here.
        assertThat(objectMapper.readTree(invoke("FILE_LOCAL", "FILE_REST", secondPage).getPayload()).size()).isEqualTo(2);
        assertArchivedRestFiles();
    }

    @Test
    void localFolderSoapAsFile() throws Exception {
        Path in = restFiles(dir.resolve("in"));
        Files.write(in.resolve("f.xml"), "<r><v>1</v></r>".getBytes(StandardCharsets.UTF_8));
        Files.write(in.resolve("g.html"), "<html><p>hi</p></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(in.resolve("h.htm"), "<html><p>ho</p></html>".getBytes(StandardCharsets.UTF_8));
        // SOAP with the transmission flag set returns a file rather than an inline payload.
        cacheFileInterface("FILE_LOCAL", "FILE_SOAP", "SOAP", true, config("LOCAL_FILE", null, in.toString(), null));

        ResponsePayloadDTO response = invoke("FILE_LOCAL", "FILE_SOAP", new RequestPayloadDTO());

        assertThat(response.getFileName()).isEqualTo("response.xml");
        Document document = DocumentHelper.parseText(new String(response.getPayloadBytes(), StandardCharsets.UTF_8));
        assertThat(document.getRootElement().getName()).isEqualTo("fileReturn");
        assertThat(document.valueOf("/fileReturn/f-xml/r/v")).isEqualTo("1");
        assertThat(document.valueOf("/fileReturn/g-html/html/p")).isEqualTo("hi");
        assertThat(document.valueOf("/fileReturn/h-htm/html/p")).isEqualTo("ho");
        // Only the xml, html and htm files appear under fileReturn, one element each, named like
        // the REST keys.
        assertThat(document.getRootElement().elements()).hasSize(3);
    }

    @Test
    void localFileThatFailsIsArchivedAsFailed() throws Exception {
        Files.createDirectories(dir.resolve("in"));
        // Invalid JSON makes reading this file fail.
        Files.write(dir.resolve("in/z.json"), "{oops".getBytes(StandardCharsets.UTF_8));
        cacheFileInterface("FILE_LOCAL", "FILE_BAD", "REST", false, config("LOCAL_FILE", null, dir + "/in", dir + "/ok"));

        assertThatThrownBy(() -> invoke("FILE_LOCAL", "FILE_BAD", new RequestPayloadDTO()))
                .hasMessageContaining("error.invoke_target_server_exception");
        // The failing file is archived under ok-failed, and ok is never created because nothing
        // succeeded.
        assertThat(dir.resolve("ok-failed").toFile().list()).containsExactly("z.json");
        assertThat(dir.resolve("ok").toFile()).doesNotExist();
    }

    @Test
    void ftpServer() throws Exception {
        Path in = restFiles(dir.resolve("in"));
        Files.write(in.resolve("z.json"), "{oops".getBytes(StandardCharsets.UTF_8));
        FtpServer server = startFtp();
        // a pool name in the settings names no pool of its own: each configuration keeps its pool
        fileSizeConfig.getPool().setPoolName("FILE_POOL");
        try {
            // The pool is looked up by "pool-" plus the hash code of this exact settings string.
            String json = passwordJson(ftpPort);
            cacheFileInterface("FILE_FTP", "FILE_FTP_REST", "REST", false, config("FTP", json, "/in", "/ok"));

            ResponsePayloadDTO response = invoke("FILE_FTP", "FILE_FTP_REST", new RequestPayloadDTO());
            Object pool = poolManager.getPool("pool-" + json.hashCode());

            assertRestFiles(response.getPayload());
            assertArchivedRestFiles();
            // Good files went to ok, the bad one to ok-failed, and the source folder is left
            // empty.
            assertThat(dir.resolve("ok-failed").toFile().list()).containsExactly("z.json");
            assertThat(in.toFile().list()).isEmpty();
            // With everything archived, the second call reads an empty folder and answers {}.
            assertThat(invoke("FILE_FTP", "FILE_FTP_REST", new RequestPayloadDTO()).getPayload()).isEqualTo("{}");
            // The second call reused the same pool instance.
            assertThat(poolManager.getPool("pool-" + json.hashCode())).isNotNull().isSameAs(pool);
        } finally {
            fileSizeConfig.getPool().setPoolName(null);
            server.stop();
        }
    }

    @Test
    void localFileInterfacesCalledAtOnceListTheirOwnFiles() throws Exception {
        // Twenty a* and twenty b* files share one folder; without an archive they stay for every
        // call.
        Path in = Files.createDirectories(dir.resolve("in"));
        for (int i = 0; i < 20; i++) {
            Files.write(in.resolve("a" + i + ".txt"), "a".getBytes(StandardCharsets.UTF_8));
            Files.write(in.resolve("b" + i + ".txt"), "b".getBytes(StandardCharsets.UTF_8));
        }
        for (String name : new String[] {"a", "b"}) {
            FileConfigDTO config = config("LOCAL_FILE", null, in.toString(), null);
            // Each interface keeps only names matching its own pattern.
            config.setFileName(name + ".*");
            cacheFileInterface("FILE_LOCAL", "FILE_" + name, "REST", false, config);
        }

        // Stripping "FILE_" from the key leaves "a" or "b", and every file name in that answer
        // must start with it.
        for (Map.Entry<String, String> answer : callAtOnce("FILE_LOCAL", 80, "FILE_a", "FILE_b")) {
            objectMapper.readTree(answer.getValue()).fieldNames()
                    .forEachRemaining(file -> assertThat(file).startsWith(answer.getKey().substring(5)));
        }
    }

    @Test
    void ftpInterfacesCalledAtOnceKeepTheirPools() throws Exception {
        Files.write(Files.createDirectories(dir.resolve("in")).resolve("e.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        FtpServer server = startFtp();
        try {
            cacheFileInterface("FILE_FTP", "FILE_FTP_A", "REST", false, config("FTP", passwordJson(ftpPort), "/in", null));
            // Only ftpMode differs, so the two settings strings, and so their pools, are distinct.
            cacheFileInterface("FILE_FTP", "FILE_FTP_B", "REST", false,
                    config("FTP", passwordJson(ftpPort).replace("}", ",\"ftpMode\":\"passive\"}"), "/in", null));

            // Without archiving, all thirty calls see the same single file.
            assertThat(callAtOnce("FILE_FTP", 30, "FILE_FTP_A", "FILE_FTP_B")).extracting(Map.Entry::getValue)
                    .containsOnly("{\"e-txt\":\"hello\"}");
            // each pool logs in once for each of the threads at most
            assertThat(((DefaultFtpServer) server).getServerContext().getFtpStatistics().getTotalLoginNumber()).isLessThanOrEqualTo(8);
        } finally {
            server.stop();
        }
    }

    @Test
    void sftpServer() throws Exception {
        Path in = restFiles(dir.resolve("in"));
        Files.write(in.resolve("z.json"), "{oops".getBytes(StandardCharsets.UTF_8));
        SshServer server = startSftp();
        // the private key is read from the file service; the server takes no password
        server.setPasswordAuthenticator(null);
        // Any key is accepted for user "file", so the login depends on the client sending one.
        server.setPublickeyAuthenticator((user, key, session) -> "file".equals(user));
        // The key file sits under the file service's root, and the settings name it by the
        // relative path FILE_KEYS/<name>.
        Path key = fileRoot().resolve("FILE_KEYS").resolve(UUID.randomUUID().toString());
        Files.createDirectories(key.getParent());
        try (OutputStream out = Files.newOutputStream(key)) {
            KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(out);
        }
        try {
            String json = "{\"host\":\"127.0.0.1\",\"port\":" + server.getPort() + ",\"username\":\"file\","
                    + "\"privateKey\":\"FILE_KEYS/" + key.getFileName() + "\"}";
            cacheFileInterface("FILE_SFTP", "FILE_SFTP_REST", "REST", false, config("SFTP", json, "/in", "/ok"));

            ResponsePayloadDTO response = invoke("FILE_SFTP", "FILE_SFTP_REST", new RequestPayloadDTO());

            assertRestFiles(response.getPayload());
            assertArchivedRestFiles();
            assertThat(dir.resolve("ok-failed").toFile().list()).containsExactly("z.json");
        } finally {
            // The key is removed even when an assertion fails.
            Files.delete(key);
            server.stop(true);
        }
    }

    /**
     * A relative archive folder lies in the source folder, with a pool and without.
     */
    @Test
    void sftpArchivesInAFolderOfTheSourceFolder() throws Exception {
        SshServer sftp = startSftp();
        try {
            for (String archive : new String[]{"ok", "done"}) {
                // The first round runs with the pool, the second without; a relative archive name
                // resolves inside /in, so files end up in dir/in/ok and dir/in/done.
                fileSizeConfig.setEnablePool("ok".equals(archive));
                // Rewritten each round because the previous round archived them.
                restFiles(dir.resolve("in"));
                cacheFileInterface("FILE_SFTP", "FILE_SFTP_" + archive, "REST", false, config("SFTP", passwordJson(sftp.getPort()), "/in", archive));

                assertRestFiles(invoke("FILE_SFTP", "FILE_SFTP_" + archive, new RequestPayloadDTO()).getPayload());
                assertThat(dir.resolve("in").resolve(archive).toFile().list()).hasSize(5);
            }
        } finally {
            // Pooling is switched back on for later tests.
            fileSizeConfig.setEnablePool(true);
            sftp.stop(true);
        }
    }

    @Test
    void ftpAndSftpWithoutPool() throws Exception {
        restFiles(dir.resolve("in"));
        FtpServer ftp = startFtp();
        SshServer sftp = startSftp();
        // Both protocols run without a pool.
        fileSizeConfig.setEnablePool(false);
        try {
            String ftpJson = passwordJson(ftpPort);
            String sftpJson = passwordJson(sftp.getPort());
            // The FTP call archives nothing, so the SFTP call reads the same five files and
            // archives them to dir/ok.
            cacheFileInterface("FILE_FTP", "FILE_FTP_NOPOOL", "REST", false, config("FTP", ftpJson, "/in", null));
            cacheFileInterface("FILE_SFTP", "FILE_SFTP_NOPOOL", "REST", false, config("SFTP", sftpJson, "/in", "/ok"));

            assertRestFiles(invoke("FILE_FTP", "FILE_FTP_NOPOOL", new RequestPayloadDTO()).getPayload());
            assertRestFiles(invoke("FILE_SFTP", "FILE_SFTP_NOPOOL", new RequestPayloadDTO()).getPayload());
            assertThat(dir.resolve("ok").toFile().list()).hasSize(5);
        } finally {
            fileSizeConfig.setEnablePool(true);
            ftp.stop();
            sftp.stop(true);
        }
    }

    @Test
    void fileService() throws Exception {
        // A random folder keeps this test's files apart in the shared file root outside the temp
        // dir; it is deleted in finally.
        String folder = UUID.randomUUID().toString();
        Path bucket = fileRoot().resolve("FILE_BUCKET");
        // The files lie under bucket/folder/batch-1, which the bucket name, batch id and path
        // together locate.
        restFiles(bucket.resolve(folder).resolve("batch-1"));
        String json = "{\"bucketName\":\"FILE_BUCKET\",\"batchId\":\"batch-1\"}";
        cacheFileInterface("FILE_SERVER", "FILE_SERVER_REST", "REST", false, config("FILE_SERVER", json, folder, null));
        try {
            ResponsePayloadDTO response = invoke("FILE_SERVER", "FILE_SERVER_REST", new RequestPayloadDTO());

            assertRestFiles(response.getPayload());
        } finally {
            FileSystemUtils.deleteRecursively(bucket.resolve(folder));
        }
    }

    /**
     * The folder of the file service stand-in.
     */
    private Path fileRoot() {
        // The local-root property, or else torraro-file under the JVM temp dir.
        return Paths.get(environment.resolvePlaceholders("${torraro.file.local-root:${java.io.tmpdir}/torraro-file}"));
    }

    /**
     * The answers of {@code calls} calls of the interfaces in turn, made by four threads at once, with the interface
     * each answer is of.
     */
    private List<Map.Entry<String, String>> callAtOnce(String serverCode, int calls, String... interfaceCodes) throws Exception {
        // Four threads. Call i goes to interface i mod the number of codes, answers are collected
        // in submission order, and get rethrows any failure wrapped in ExecutionException.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<Map.Entry<String, String>>> answers = new ArrayList<>();
            for (int i = 0; i < calls; i++) {
                String interfaceCode = interfaceCodes[i % interfaceCodes.length];
                answers.add(threads.submit(() -> new AbstractMap.SimpleEntry<>(interfaceCode,
                        invoke(serverCode, interfaceCode, new RequestPayloadDTO()).getPayload())));
            }
            List<Map.Entry<String, String>> result = new ArrayList<>();
            for (Future<Map.Entry<String, String>> answer : answers) {
                result.add(answer.get());
            }
            return result;
        } finally {
            threads.shutdown();
        }
    }

    /**
     * Set by startFtp once the server has started, because port 0 lets the system pick a free
     * port.
     */
    private int ftpPort;

    /**
     * One user "file" with password "secret", homed at the temp dir with write permission.
     */
    private FtpServer startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("file");
        user.setPassword("secret");
        user.setHomeDirectory(dir.toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        // The real port is known only after start.
        ftpPort = factory.getListener("default").getPort();
        return server;
    }

    private SshServer startSftp() throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        // Generates a host key, since none is configured.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "file".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The SFTP root is the temp dir, as for FTP.
        server.setFileSystemFactory(new VirtualFileSystemFactory(dir));
        server.start();
        return server;
    }

    /**
     * One file of each REST type: csv, json, xls, xlsx and txt (read by the default processor).
     */
    private static Path restFiles(Path folder) throws IOException {
        Files.createDirectories(folder);
        Files.write(folder.resolve("a.csv"), "id,name\n1,x\n".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("b.json"), "{\"k\":[1,2]}".getBytes(StandardCharsets.UTF_8));
        // Both Excel formats get sheet S with header "col" and value "v", read back as
        // {"S":[{"col":"v"}]}.
        excel(new HSSFWorkbook(), folder.resolve("c.xls"));
        excel(new XSSFWorkbook(), folder.resolve("d.xlsx"));
        Files.write(folder.resolve("e.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    private static void excel(Workbook workbook, Path file) throws IOException {
        Sheet sheet = workbook.createSheet("S");
        sheet.createRow(0).createCell(0).setCellValue("col");
        sheet.createRow(1).createCell(0).setCellValue("v");
        try (OutputStream out = Files.newOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
    }

    /**
     * Archiving is on only when a success folder is given; the failed folder adds "-failed", for
     * example "/ok" becomes "/ok-failed".
     */
    private static FileConfigDTO config(String protocol, String protocolJson, String path, String successArchive) {
        FileConfigDTO config = new FileConfigDTO();
        config.setTenantId(TENANT);
        config.setProtocol(protocol);
        config.setProtocolJson(protocolJson);
        config.setPath(path);
        config.setEnableArchive(successArchive != null);
        config.setSuccessArchive(successArchive);
        config.setFailedArchive(successArchive == null ? null : successArchive + "-failed");
        return config;
    }

    private void cacheFileInterface(String serverCode, String interfaceCode, String publishType, boolean transmission,
                                    FileConfigDTO config) {
        // The publish type is also passed as the server's third argument, and no URL is given.
        cacheServer(serverCode, "FILE", publishType, null);
        cacheInterface(serverCode, interfaceCode, null, null, itf -> {
            itf.setPublishType(publishType);
            // A true transmission flag makes the SOAP test return its result as a file.
            itf.setTransmissionFileFlag(transmission);
        });
        InterfaceServerCacheHelper.cacheFileConfig(TENANT, NS, serverCode, interfaceCode, config);
    }

    /**
     * The protocol settings of the embedded FTP or SFTP server on the port, logging in with the password.
     */
    private static String passwordJson(int port) {
        // The credentials match those of startFtp and startSftp.
        return "{\"host\":\"127.0.0.1\",\"port\":" + port + ",\"username\":\"file\",\"password\":\"secret\"}";
    }

    /**
     * The payload is the files of {@link #restFiles(Path)} as REST returns them.
     */
    private void assertRestFiles(String payload) throws IOException {
        // Compared as JSON trees, so key order and whitespace do not matter.
        assertThat(objectMapper.readTree(payload)).isEqualTo(objectMapper.readTree(REST_FILES));
    }

    /**
     * The files of {@link #restFiles(Path)} are archived in the success folder.
     */
    private void assertArchivedRestFiles() {
        // Exactly the five REST files: no xml file and no failed file.
        assertThat(dir.resolve("ok").toFile().list()).containsExactlyInAnyOrder("a.csv", "b.json", "c.xls", "d.xlsx", "e.txt");
    }
}
