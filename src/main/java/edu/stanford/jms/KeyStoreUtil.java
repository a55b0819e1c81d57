package edu.stanford.jms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.jms.JMSException;

/**
 * Static helpers that load a keystore and read its keys and chains. Every checked security
 * exception is turned into a JMSException that carries only the message text.
 */
public final class KeyStoreUtil
{
    private KeyStoreUtil(){}
    
    /**
     * Load a keystore from file.
     * 
     * @param keyStoreFile : path to keystore file
     * @param password : password to use to access keystore
     * @param keyStoreType : keystore type
     * 
     * @return KeyStore : keystore object
     * 
     * @throws JMSException
     *  
     */
    public static KeyStore
    getKeyStore(String keyStoreFile, String password, String keyStoreType)
        throws JMSException
    {
        KeyStore keyStore = null; 
        
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // try-with-resources closes the file even when load throws. FileNotFoundException is
            // caught before IOException because it is a subclass of IOException.
            try (FileInputStream in = new FileInputStream(new File(keyStoreFile))) {
                // A null password throws NullPointerException here rather than JMSException.
                keyStore.load(in, password.toCharArray());
            }
        } catch (KeyStoreException e) {
            throw new JMSException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new JMSException(e.getMessage());
        } catch (CertificateException e) {
            throw new JMSException(e.getMessage());
        } catch (FileNotFoundException e) {
            throw new JMSException(e.getMessage());
        } catch (IOException e) {
            throw new JMSException(e.getMessage());
        }
        
        return keyStore;
    }
    
    public static String
    getKeyStoreAlias(KeyStore keyStore)
        throws JMSException
    {
        String aliasStr = null;
        
        try {
            Enumeration<String> aliases = keyStore.aliases();
            
            // Every alias is visited and the last key entry seen wins. With several key entries
            // the result depends on enumeration order; with none it is null.
            while ( aliases.hasMoreElements() ) {
                String alias = aliases.nextElement();
                if ( keyStore.isKeyEntry(alias) ) aliasStr = alias;
            }
        } catch (KeyStoreException e) {
            throw new JMSException(e.getMessage());
        }
        
        return aliasStr;
    }
    
    /**
     * Using the keystore and alias, returns the private key for a keystore.
     * 
     * @param keystore
     * @param alias
     * @param password
     * @return key : private key
     * @throws JMSException
     */
    public static Key 
    getPrivateKey(KeyStore keystore, String alias, String password)
        throws JMSException
    {
        Key key = null;
        
        try {
            // Returns null when the alias is absent or does not name a key entry.
            key = keystore.getKey(alias, password.toCharArray());
        } catch (UnrecoverableKeyException e) {
            throw new JMSException(e.getMessage());
        } catch (KeyStoreException e) {
            throw new JMSException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new JMSException(e.getMessage());
        }
        
        return key;
    }
    
    /**
     * Using the keystore and alias, returns the certificate chain for a keystore.
     * 
     * @param keystore
     * @param alias
     * @return certificate : certificate chain for a keystore
     * @throws JMSException
     */
    public static Certificate[] 
    getCertificate(KeyStore keystore, String alias)
    throws JMSException
    {
        Certificate[] certificate = null;
        
        try {
            // Returns null when the alias is absent or holds no certificate chain.
            certificate = keystore.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new JMSException(e.getMessage());
        }
        
        return certificate;
    }

}
