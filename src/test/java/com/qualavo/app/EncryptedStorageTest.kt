/*
 * Covers TokenManager moving a sign-in out of the old "auth_prefs" preferences, and
 * CryptoManager's file formats. The crypto test writes one file in the current format and one in
 * each older layout (version byte 1 under the keystore key, and a layout with no version byte
 * under a fixed key). It checks that each file decrypts to the same bytes through both read paths
 * and that reading an older file rewrites it with version byte 2. It also checks the messages for
 * empty and truncated files, and that with no keystore provider both encrypting and decrypting
 * fail and leave the file untouched.
 */
package com.qualavo.app

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class EncryptedStorageTest : AppTestBase() {

    @Test
    fun tokenManagerMigratesOnceAndClears() {
        val legacy = app.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
        legacy.edit().putString("username", "old name").commit()
        // A username alone is not migrated: there is no token, the legacy entry stays, and
        // username reads as the guest label.
        assertNull(TokenManager(app).token)
        assertEquals("old name", legacy.getString("username", null))
        assertEquals(app.getString(R.string.profile_guest_user), TokenManager(app).username)

        legacy.edit().putString("user_token", "legacy-token").commit()
        // Once a legacy token exists, a new TokenManager takes over both values and empties the
        // legacy preferences.
        val manager = TokenManager(app)
        assertEquals("legacy-token", manager.token)
        assertEquals("old name", manager.username)
        assertTrue(legacy.all.isEmpty())

        // clearToken also resets the username to the guest label.
        manager.clearToken()
        assertNull(TokenManager(app).token)
        assertEquals(app.getString(R.string.profile_guest_user), TokenManager(app).username)
    }

    /**
     * Encrypts the way the older formats do: AES in CTR mode with the given IV and no padding, so
     * the output is as long as the input.
     */
    private fun ctr(key: SecretKey, iv: ByteArray, plain: ByteArray) =
        Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }.doFinal(plain)

    @Test
    fun cryptoFormatsAndFailures() {
        // 100,000 bytes repeating 0..250, far longer than one cipher block.
        val plain = ByteArray(100_000) { (it % 251).toByte() }
        val v2 = File(app.filesDir, "v2.enc")
        v2.outputStream().use { CryptoManager.encrypt(app, plain.inputStream(), it) }
        assertEquals(2, v2.readBytes()[0].toInt())
        // The layout is one version byte, a 16-byte IV and ciphertext as long as the input: 1 + 16
        // + 100,000 = 100,017 bytes.
        assertEquals(1 + 16 + plain.size, v2.length().toInt())
        assertArrayEquals(plain, CryptoManager.getDecryptingStream(app, v2).use { it.readBytes() })

        val iv = ByteArray(16) { (it + 0x30).toByte() }
        // The key is generated under this alias in the test keystore so that the v1 file below
        // decrypts.
        val keystore = KeyGenerator.getInstance("AES", "AndroidKeyStore").run {
            init(KeyGenParameterSpec.Builder("qualavo_book_encryption_key",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).build())
            generateKey()
        }
        val v1 = File(app.filesDir, "v1.enc").apply { writeBytes(byteArrayOf(1) + iv + ctr(keystore, iv, plain)) }
        val legacyKey = SecretKeySpec("<legacy-aes-key>".toByteArray(), "AES")
        // The legacy layout has no version byte, only the IV followed by the ciphertext.
        val legacy = File(app.filesDir, "legacy.enc").apply { writeBytes(iv + ctr(legacyKey, iv, plain)) }
        for (file in listOf(v1, legacy)) {
            assertArrayEquals(plain, CryptoManager.getDecryptingStream(app, file).use { it.readBytes() })
            assertArrayEquals(plain, CryptoManager.decryptToBytes(app, file))
            // After the reads, the file starts with 2, so reading an older file rewrote it in the
            // current format; the next line reads the rewritten file.
            assertEquals(2, file.readBytes()[0].toInt())
            assertArrayEquals(plain, CryptoManager.getDecryptingStream(app, file).use { it.readBytes() })
        }

        // The two read paths give different messages for an empty file.
        val empty = File(app.filesDir, "empty.enc").apply { writeBytes(ByteArray(0)) }
        assertEquals("فایل رمزنگاری‌شده موجود یا معتبر نیست",
            assertThrows(IllegalStateException::class.java) { CryptoManager.decryptToBytes(app, empty) }.message)
        assertEquals("فایل رمزنگاری‌شده خالی است",
            assertThrows(IllegalStateException::class.java) { CryptoManager.getDecryptingStream(app, empty) }.message)
        // Version 2 followed by three bytes is shorter than the 16-byte IV, and both read paths
        // reject it the same way.
        val short = File(app.filesDir, "short.enc").apply { writeBytes(byteArrayOf(2, 1, 2, 3)) }
        for (read in listOf({ CryptoManager.decryptToBytes(app, short) }, { CryptoManager.getDecryptingStream(app, short) })) {
            assertEquals("IV نامعتبر است یا طول فایل کافی نیست", assertThrows(IllegalStateException::class.java) { read() }.message)
        }

        // With the keystore failing, nothing is encrypted with another key and an old file stays whole.
        CryptoManager::class.java.getDeclaredField("cachedFastKey").apply { isAccessible = true }.set(null, null)
        val oldBytes = iv + ctr(legacyKey, iv, plain)
        val old = File(app.filesDir, "old.enc").apply { writeBytes(oldBytes) }
        // With cachedFastKey cleared and the provider removed, CryptoManager has no key to use;
        // finally reinstalls the provider so later tests have it.
        Security.removeProvider("AndroidKeyStore")
        try {
            assertThrows(IllegalStateException::class.java) { CryptoManager.encrypt(app, plain.inputStream(), ByteArrayOutputStream()) }
            assertThrows(IllegalStateException::class.java) { CryptoManager.decryptToBytes(app, old) }
            // The failed decrypt must not have rewritten or truncated the old file.
            assertArrayEquals(oldBytes, old.readBytes())
        } finally {
            AndroidKeyStoreProvider.install()
        }
    }
}
