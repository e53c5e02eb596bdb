import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.KeyGenerator;

/**
 * Makes this installation's key files in the folder given (KEYS_PATH), in the forms that
 * ConfigProperty.initKey reads; a file already there is kept.
 * <ul>
 * <li>DESKey, AESKey256: the raw bytes of new DES and 256-bit AES keys, which encrypt the
 * sensitive settings.</li>
 * <li>publickey (X.509-encoded DSA public key) and publickey256 (serialized RSA modulus, then
 * exponent): the two licence-checking public keys, each from a key pair whose private half is
 * dropped at once, so that no licence or signature ever verifies against them.</li>
 * </ul>
 * Run with the JDK's source launcher: java MakeKeys.java KEYS_DIR
 */
public class MakeKeys {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        dir.mkdirs();

        File des = new File(dir, "DESKey");
        // Files already present are never overwritten: a new DES or AES key would no longer
        // decrypt settings encrypted with the old one.
        if (!des.exists())
            Files.write(des.toPath(), KeyGenerator.getInstance("DES").generateKey().getEncoded());

        File aes = new File(dir, "AESKey256");
        if (!aes.exists()) {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            // 256 bits, as the file name AESKey256 says.
            gen.init(256);
            Files.write(aes.toPath(), gen.generateKey().getEncoded());
        }

        File dsa = new File(dir, "publickey");
        if (!dsa.exists()) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
            // Only the X.509 encoding of the public half of the 2048-bit DSA pair is written.
            gen.initialize(2048);
            Files.write(dsa.toPath(), gen.generateKeyPair().getPublic().getEncoded());
        }

        File rsa = new File(dir, "publickey256");
        if (!rsa.exists()) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            // The private key is never saved and is lost once this block ends.
            KeyPair pair = gen.generateKeyPair();
            RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
            // The key is written as two serialized BigIntegers, modulus first and exponent second,
            // the order ConfigProperty.initKey reads them in.
            try (OutputStream out = new FileOutputStream(rsa);
                 ObjectOutputStream oout = new ObjectOutputStream(out)) {
                oout.writeObject(pub.getModulus());
                oout.writeObject(pub.getPublicExponent());
            }
        }
    }
}
