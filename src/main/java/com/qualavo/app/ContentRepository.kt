/*
 * Stores content items in the app database, tagged by a type string, and reads them back as flows
 * of ContentItem. An encrypted preferences file is also opened. Building the repository opens the
 * database, creates the encrypted preferences and then wipes the old plain preferences file.
 * Writers and readers must pass the same type string to see the same rows.
 */
package com.qualavo.app

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.qualavo.app.db.AppDatabase
import com.qualavo.app.db.ContentDao
import com.qualavo.app.db.ContentEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ContentRepository(private val context: Context) {
    private val database = AppDatabase.Companion.getDatabase(context)
    private val contentDao = database.contentDao()

    /**
     * The encrypted file has a different name from the legacy "content_cache" file, so the legacy
     * wipe never touches it.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "content_cache_encrypted",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    init {
        // This runs on every construction. After the first wipe both legacy keys are gone, so
        // later runs change nothing.
        migrateLegacyCache()
    }

    // Clears the old unencrypted cache if it still holds data
    private fun migrateLegacyCache() {
        val oldPrefs = context.getSharedPreferences("content_cache", Context.MODE_PRIVATE)
        val oldPodcastsJson = oldPrefs.getString("podcasts", null)
        val oldCoursesJson = oldPrefs.getString("courses", null)

        // Only two keys are checked, but clear() empties the whole legacy file.
        if (oldPodcastsJson != null || oldCoursesJson != null) {
            oldPrefs.edit().clear().apply()
        }
    }

    suspend fun clearAllData() {
        contentDao.deleteAll()
        // This also drops the cached course and podcast entries, while clearByType only touches
        // database rows.
        prefs.edit()
            .remove("courses")
            .remove("podcasts")
            .apply()
    }

    suspend fun clearByType(type: String) {
        contentDao.deleteByType(type)
    }

    fun getContentsFlow(type: String): Flow<List<ContentItem>> {
        // Each list emitted by the DAO is converted item by item.
        return contentDao.getContentsByType(type).map { entities ->
            entities.map { it.toContentItem() }
        }
    }

    suspend fun saveContentsToDb(contents: List<ContentItem>, type: String) {
        val entities = contents.map {
            // Arguments are positional, so their order must match the ContentEntity constructor.
            // The stored type comes from the parameter, not from the item.
            ContentEntity(
                it.id,
                it.title,
                it.image,
                it.cover,
                it.url,
                it.link,
                it.permalink,
                type,
                it.productType,
                it.postType,
                it.file
            )
        }
        contentDao.insertContents(entities)
    }
}
