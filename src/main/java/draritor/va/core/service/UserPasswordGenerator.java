/*
 * setHashedPasword draws a fresh salt for each password and writes the joined string onto the
 * user. verify splits that string, hashes the given password again with the stored salt and
 * compares the two hashes. Both use hash, so its algorithm, its 10000 rounds and its 256-bit
 * length cannot change without making the stored passwords fail to verify.
 */
package draritor.va.core.service;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.User;

/**
 * Keeps the users' passwords as salted PBKDF2 hashes ("salt:hash", both in Base64) and checks
 * a password against them.
 */
@Service("userPasswordGenerator")
public class UserPasswordGenerator {

	public void setHashedPasword(User user, String plainPassword) {
		// Sixteen random bytes per call, so two equal passwords are stored as different strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		user.setPassword(Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash(plainPassword, salt)));
	}

	public boolean verify(User user, String rawPassword) {
		// A null password, or a stored value without exactly one colon, gives a length other than
		// 2 and fails.
		String[] stored = user.getPassword() == null ? new String[0] : user.getPassword().split(":");
		// MessageDigest.isEqual takes the same time wherever the bytes first differ; a stored part
		// that is not Base64 makes decode throw IllegalArgumentException.
		return stored.length == 2 && MessageDigest.isEqual(Base64.getDecoder().decode(stored[1]), hash(rawPassword, Base64.getDecoder().decode(stored[0])));
	}

	private static byte[] hash(String password, byte[] salt) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			// Turns the checked failure into an unchecked one, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
