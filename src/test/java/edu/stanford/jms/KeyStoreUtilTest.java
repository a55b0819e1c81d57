/*
 * Creates a PKCS12 keystore with the keytool of the running JDK. It then checks that KeyStoreUtil
 * reads back its single alias, its RSA private key and a one-certificate chain, and that a wrong
 * password or a missing file gives a JMSException.
 */
package edu.stanford.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.jms.JMSException;

import org.junit.Test;

public class KeyStoreUtilTest
{
    @Test
    public void
    readsAliasKeyAndCertificateChain()
        throws Exception
    {
        File dir = Files.createTempDirectory("keystore").toFile();
        String file = new File(dir, "client.p12").getPath();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
            "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=client",
            "-storetype", "PKCS12", "-keystore", file, "-storepass", "secret123",
            "-keypass", "secret123").inheritIO().start();
        // A nonzero exit means keytool failed, and the reads below would have no keystore to open.
        assertEquals(0, keytool.waitFor());

        KeyStore keyStore = KeyStoreUtil.getKeyStore(file, "secret123", "PKCS12");
        String alias = KeyStoreUtil.getKeyStoreAlias(keyStore);
        assertEquals("client", alias);
        assertEquals("RSA", ((PrivateKey) KeyStoreUtil.getPrivateKey(keyStore, alias, "secret123")).getAlgorithm());
        // keytool -genkeypair makes a self-signed certificate, so the chain holds just that one.
        assertEquals(1, KeyStoreUtil.getCertificate(keyStore, alias).length);

        for (String[] bad : new String[][] {{file, "wrong"}, {file + ".missing", "secret123"}})
        {
            try
            {
                KeyStoreUtil.getKeyStore(bad[0], bad[1], "PKCS12");
                fail("read " + bad[0] + " with " + bad[1]);
            }
            catch (JMSException expected) {}
        }
    }
}
