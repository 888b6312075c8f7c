package app.ftp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * For the transfer tests: an FTP server (FtpServer, with FTPS when asked) and an SFTP server (MINA
 * SSHD) on 127.0.0.1, user "alice" with password "secret" (and "keyuser" with a key file on SFTP),
 * whose folders the tests read.
 */
public class ServerRule extends ExternalResource {
    public static final String USER = "alice", PASSWORD = "secret";
    public final TemporaryFolder tmp = new TemporaryFolder();
    public File ftpRoot, sftpRoot, keyFile;
    public int ftpPort, sftpPort;
    final boolean ftps;
    FtpServer ftp;
    FtpServerFactory factory;
    ListenerFactory listener;
    SshServer sshd;
    static File keyStore;

    public ServerRule(boolean ftps) {
        this.ftps = ftps;
    }

    @Override
    protected void before() throws Throwable {
        tmp.create();
        ftpRoot = tmp.newFolder("ftp");
        sftpRoot = tmp.newFolder("sftp");
        factory = new FtpServerFactory();
        listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort = freePort());
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassivePorts(String.valueOf(freePort()));
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        if (ftps) {
            // A self-signed certificate for 127.0.0.1, which the JVM's trust store then holds; one
            // for all the tests of the JVM, whose TLS code reads its trust store only once
            if (keyStore == null) {
                keyStore = File.createTempFile("server", ".p12");
                keyStore.delete();
                keyStore.deleteOnExit();
                Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "ftp", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                        "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                        .inheritIO().start();
                p.waitFor();
            }
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore);
            ssl.setKeystorePassword("changeit");
            ssl.setKeystoreType("PKCS12");
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(false);
            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(ftpRoot.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        startFtp();

        final KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        keyFile = new File(tmp.getRoot(), "id_rsa");
        try (FileWriter out = new FileWriter(keyFile)) {
            out.write("-----BEGIN PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(key.getPrivate().getEncoded())
                    + "\n-----END PRIVATE KEY-----\n");
        }
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.ser").toPath()));
        sshd.setPasswordAuthenticator((u, pw, s) -> USER.equals(u) && PASSWORD.equals(pw));
        sshd.setPublickeyAuthenticator((u, k, s) -> "keyuser".equals(u) && KeyUtils.compareKeys(k, key.getPublic()));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
        sshd.start();
        sftpPort = sshd.getPort();
    }

    /** Starts the FTP server (again, after stopFtp), on the same port. */
    public void startFtp() throws Exception {
        // A stopped server's factory keeps its shut-down thread pool: each start takes a new one
        UserManager users = factory.getUserManager();
        factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        ftp = factory.createServer();
        ftp.start();
    }

    public void stopFtp() {
        ftp.stop();
    }

    @Override
    protected void after() {
        ftp.stop();
        try {
            sshd.stop(true);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        if (ftps) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
        tmp.delete();
    }

    /** A port that nothing listens on just now (also the "unreachable server" of a test). */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A preset as the preset editor saves it, for this server. */
    public FtpSettings preset(TransferController.ProtocolType protocol, String folder) {
        FtpSettings s = new FtpSettings();
        s.presetName = protocol.name();
        s.protocol = protocol;
        s.serverName = "127.0.0.1";
        s.portIsDefault = false;
        s.port = protocol == TransferController.ProtocolType.SFTP ? sftpPort : ftpPort;
        s.remotePath = folder;
        s.createPath = true;
        s.userName = USER;
        s.password = PASSWORD;
        s.passiveMode = true;
        return s;
    }
}
