/*
 * Encrypts book files with AES in CTR mode and decrypts them either fully into memory or as a
 * stream, picking the key from a leading version byte. Version 2 files use a 32-byte random key
 * stored Base64-encoded in EncryptedSharedPreferences and cached for the process. Version 1 files
 * use an Android Keystore key, and any other first byte marks a file with no version byte, read
 * with the fixed legacy key. decryptToBytes rewrites every non-version-2 file through encrypt, so
 * files move to the fast key on their first full read.
 */
package com.qualavo.app

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.max

/**
 * Provides AES CTR helpers backed by a random key kept in EncryptedSharedPreferences,
 * with Android Keystore and legacy keys still readable for older files.
 * Files are stored in the format: [VERSION(1)] || [IV(16)] || [CIPHERTEXT].
 */
object CryptoManager {
    /**
     * CTR makes AES act as a stream cipher, so ciphertext is exactly as long as plaintext and data
     * can be processed in chunks of any size; files therefore carry only the version and IV
     * headers.
     */
    private const val TRANSFORMATION = "AES/CTR/NoPadding"
    private const val KEY_ALIAS = "qualavo_book_encryption_key"
    /**
     * Matches the AES block size and the CTR IV length, so the IV written by encrypt and the IV
     * read back by both decrypt paths line up.
     */
    private const val IV_SIZE = 16
    private const val LEGACY_ENCRYPTION_KEY = "<legacy-aes-key>"
    /**
     * Written at offset 0 of a file; decryptToBytes treats any first byte other than this and
     * FORMAT_VERSION_FAST_KEY as a legacy file that has no header byte.
     */
    private const val FORMAT_VERSION_KEYSTORE: Byte = 1
    private const val FAST_KEY_PREFS = "fast_crypto_prefs"
    private const val KEY_PREF_NAME = "fast_book_aes_key"
    /**
     * encrypt writes only this version, so it is the only one decryptToBytes leaves on disk
     * unchanged.
     */
    private const val FORMAT_VERSION_FAST_KEY: Byte = 2

    /**
     * Volatile so the unsynchronised first check in getFastAesKey sees a key fully published by
     * another thread.
     */
    @Volatile
    private var cachedFastKey: SecretKeySpec? = null

    /**
     * Returns a raw AES key (32 bytes) stored in EncryptedSharedPreferences, creating it on first use.
     */
    private fun getFastAesKey(context: Context): SecretKeySpec {
        cachedFastKey?.let { return it }

        synchronized(this) {
            // Checked again inside the lock so two threads that both missed the cache don't each
            // create and store a different random key.
            cachedFastKey?.let { return it }

            val appContext = context.applicationContext
            val keyBytes = try {
                val masterKey = MasterKey.Builder(appContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()

                val prefs = EncryptedSharedPreferences.create(
                    appContext,
                    FAST_KEY_PREFS,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                val stored = prefs.getString(KEY_PREF_NAME, null)
                // On first use, 32 random bytes give an AES-256 key; they are stored Base64 with
                // NO_WRAP and decoded with the same flag on later runs.
                if (stored == null) {
                    val random = SecureRandom()
                    val newKey = ByteArray(32)
                    random.nextBytes(newKey)
                    // apply writes asynchronously, but the new bytes are returned and cached at
                    // once, so this process uses the key even before the write lands.
                    prefs.edit().putString(KEY_PREF_NAME, Base64.encodeToString(newKey, Base64.NO_WRAP)).apply()
                    newKey
                } else {
                    Base64.decode(stored, Base64.NO_WRAP)
                }
            } catch (e: Exception) {
                // Nothing is cached, so a later call tries the stored key again; a version 2 file
                // written with any other key could not be read by a later process.
                throw IllegalStateException("کلید رمزنگاری در دسترس نیست", e)
            }

            val secretKey = SecretKeySpec(keyBytes, "AES")
            cachedFastKey = secretKey
            return secretKey
        }
    }

    /**
     * A new key object is built from the constant's UTF-8 bytes on every call; their byte count
     * sets the AES key size.
     */
    private fun getLegacyKey(): SecretKey {
        val keyBytes = LEGACY_ENCRYPTION_KEY.toByteArray(Charsets.UTF_8)
        return SecretKeySpec(keyBytes, "AES")
    }

    private fun getOrCreateKeystoreKey(): SecretKey {
        // load(null) is required before the Android Keystore can be queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val spec = KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CTR)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .setUserAuthenticationRequired(false)
                .build()
            keyGenerator.init(spec)
            keyGenerator.generateKey()
        }
        // Runs for every version 1 file; a key is generated only when the alias is absent, so
        // later calls return the same key.
        return keyStore.getKey(KEY_ALIAS, null) as SecretKey
    }

    /**
     * Reads the version byte to pick the key, decrypts the whole file into memory, then
     * rewrites the file with the fast key if it used an older format.
     */
    fun decryptToBytes(context: Context, encryptedFile: File): ByteArray {
        // Missing and zero-length files are rejected before opening; a non-empty file shorter than
        // its header fails later in decryptStream.
        if (!encryptedFile.exists() || encryptedFile.length() == 0L) {
            throw IllegalStateException("فایل رمزنگاری‌شده موجود یا معتبر نیست")
        }

        return FileInputStream(encryptedFile).use { inputStream ->
            val versionByte = inputStream.read()
            if (versionByte == -1) {
                throw IllegalStateException("فایل رمزنگاری‌شده خالی است")
            }

            val key = when (versionByte.toByte()) {
                FORMAT_VERSION_FAST_KEY -> getFastAesKey(context)
                FORMAT_VERSION_KEYSTORE -> getOrCreateKeystoreKey()
                else -> getLegacyKey()
            }

            // Versions 1 and 2 continue from the byte after the version, so decryptStream reads
            // the IV from offset 1.
            val content = if (versionByte.toByte() == FORMAT_VERSION_FAST_KEY || versionByte.toByte() == FORMAT_VERSION_KEYSTORE) {
                decryptStream(inputStream, key)
            } else {
                // A legacy file has no version byte, so the byte just read belongs to its IV; the
                // file is reopened and the IV is read from offset 0.
                inputStream.close()
                FileInputStream(encryptedFile).use { legacyStream ->
                    decryptStream(legacyStream, key)
                }
            }

            // The whole plaintext is already in memory, so the rewrite does not affect the
            // returned bytes.
            if (versionByte.toByte() != FORMAT_VERSION_FAST_KEY) {
                // Re-encrypt older formats with the fast key.
                reEncryptWithFastKey(context, content, encryptedFile)
            }

            content
        }
    }

    private fun decryptStream(inputStream: InputStream, key: SecretKey): ByteArray {
        val iv = ByteArray(IV_SIZE)
        val bytesRead = inputStream.read(iv)
        if (bytesRead != IV_SIZE) {
            throw IllegalStateException("IV نامعتبر است یا طول فایل کافی نیست")
        }

        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        }

        // available() only sizes the initial buffer, at least 8192 bytes; the buffer grows as
        // needed, and since CTR adds no padding the result is as long as the ciphertext.
        return CipherInputStream(inputStream, cipher).use { cipherInputStream ->
            ByteArrayOutputStream(max(8192, cipherInputStream.available())).apply {
                cipherInputStream.copyTo(this, bufferSize = 8192)
            }.toByteArray()
        }
    }

    /**
     * Writes a version 2 header, a new IV and new ciphertext to a file beside the old one, which
     * then replaces it, so a write that fails midway leaves the old file whole.
     */
    private fun reEncryptWithFastKey(context: Context, plainText: ByteArray, file: File) {
        val newFile = File(file.path + ".tmp")
        ByteArrayInputStream(plainText).use { input ->
            FileOutputStream(newFile).use { output ->
                encrypt(context, input, output)
            }
        }
        newFile.renameTo(file)
    }

    /**
     * Streams AES/CTR/NoPadding encryption with the fast key, prefixed with the format version and IV.
     */
    fun encrypt(context: Context, input: InputStream, output: OutputStream) {
        val key = getFastAesKey(context)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key) // Generates a new IV for every file.

        // The header order must match what the decrypt paths read: one version byte, then the
        // 16-byte IV the provider generated in init.
        output.write(FORMAT_VERSION_FAST_KEY.toInt())
        output.write(cipher.iv)

        // Input is read in 64 KiB chunks so large files are never held whole in memory; update can
        // return null when it has no output, hence the check.
        val buffer = ByteArray(64 * 1024)
        var read: Int
        while (input.read(buffer).also { read = it } != -1) {
            val encryptedChunk = cipher.update(buffer, 0, read)
            if (encryptedChunk != null) {
                output.write(encryptedChunk)
            }
        }

        // The output is flushed but never closed here, so closing it stays with the caller.
        val finalChunk = cipher.doFinal()
        if (finalChunk != null) {
            output.write(finalChunk)
        }
        output.flush()
    }

    /**
     * Opens a stream that feeds plaintext into the caller.
     */
    fun getDecryptingStream(context: Context, file: File): InputStream {
        // The caller owns the returned stream and must close it; on a header error the file is
        // closed before the exception is thrown.
        var fis = FileInputStream(file)

        // ۱. خواندن بایت ورژن
        val versionByte = fis.read()
        if (versionByte == -1) {
            fis.close() // اگر فایل خالی باشد
            throw IllegalStateException("فایل رمزنگاری‌شده خالی است")
        }

        // ۲. تعیین کلید درست بر اساس ورژن
        val key =
            when (versionByte.toByte()) {
                // This path never rewrites the file, so a file keeps its current format until
                // decryptToBytes reads it.
                FORMAT_VERSION_FAST_KEY -> getFastAesKey(context)
                FORMAT_VERSION_KEYSTORE -> getOrCreateKeystoreKey()
                else -> getLegacyKey()
            }

        // ۳. خواندن IV (a legacy file has no version byte, so its IV starts at offset 0)
        if (versionByte.toByte() != FORMAT_VERSION_FAST_KEY && versionByte.toByte() != FORMAT_VERSION_KEYSTORE) { fis.close(); fis = FileInputStream(file) }
        val iv = ByteArray(IV_SIZE)
        if (fis.read(iv) != IV_SIZE) {
            fis.close()
            throw IllegalStateException("IV نامعتبر است یا طول فایل کافی نیست")
        }

        // ۴. ایجاد Cipher و CipherInputStream
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        }

        // فایل باز شده (fis) همچنان باز می‌ماند و توسط CipherInputStream پوشانده می‌شود
        return CipherInputStream(fis, cipher)
    }

}
