/*
 * Holds the version, APK link, force flag and changelog of an available update.
 */
package com.qualavo.app

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val forceUpdate: Boolean,
    val changelog: String
)
