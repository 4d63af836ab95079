/*
 * Exercises the theme download against a stub mobile-services server: the server is given a zip
 * archive, the service downloads and unpacks it, and the test reads the unpacked files back
 * through the service's getters. Each archive is built in memory by zip, and download runs the
 * suspend call to completion, so results can be checked in sequence. The first test depends on the
 * order of its calls: the second download of the same theme is expected to report not modified,
 * and after the server's theme is cleared, the service's files are expected to be gone.
 */
package com.sap.cloud.mobile.foundation.theme

import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** S21: the server's theme downloaded and unpacked; not modified; not available. */
class ThemeDownloadServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private lateinit var service: ThemeDownloadService
    private lateinit var client: MobileServicesApp

    @Before
    fun start() {
        service = ThemeDownloadService(app)
        // The service is handed to start, and the client's app configuration supplies the service
        // URL that download passes on.
        client = MobileServicesApp(app, server).start(service)
    }

    @After
    fun stop() = server.stop()

    /**
     * Writes one entry per name-and-text pair. Closing the stream through use finishes the archive
     * before toByteArray reads the bytes, so the result is a complete zip.
     */
    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            for ((name, text) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    /**
     * runBlocking waits for the suspend call, so each download has finished before the next
     * assertion or the next download.
     */
    private fun download() = runBlocking { service.downloadTheme(client.appConfig.serviceUrl, server.appId) }

    @Test
    fun s21_themeDownloaded_thenNotModified_thenNotAvailable() {
        server.setTheme(zip("theme.json" to """{"primary":"#0070F2"}""", "CompanyLogo-light.jpg" to "logo"))

        // Success is expected to carry the paths of the unpacked files; only their base names are
        // compared, so the folder they land in does not matter.
        val files = (download() as ServiceResult.SUCCESS).data
        assertEquals(setOf("theme.json", "CompanyLogo-light.jpg"), files.map { File(it).name }.toSet())
        assertEquals("""{"primary":"#0070F2"}""", service.getThemeFile()!!.readText())
        assertEquals("logo", service.getLightLogo()!!.readText())
        // The archive has no dark logo entry, so none is expected.
        assertNull(service.getDarkLogo())

        // A second download of the unchanged theme is expected to fail with the not-modified
        // message while the files from the first one stay in place.
        assertEquals(app.getString(R.string.theme_not_modified_response), (download() as ServiceResult.FAILURE).message)
        assertTrue(service.getThemeFile() != null)

        // With no theme on the server, the download fails as not available, and the earlier files
        // are expected to be removed rather than kept.
        server.setTheme(null)
        assertEquals(app.getString(R.string.theme_not_available), (download() as ServiceResult.FAILURE).message)
        assertNull(service.getThemeFile())
        assertNull(service.getLightLogo())
    }

    @Test
    fun themeEntryOutsideItsFolder_isRefused() {
        // An entry name that climbs out of its folder; the unzip must fail with the unzip-failure
        // message rather than write the file.
        server.setTheme(zip("../escaped.json" to "{}"))

        val failure = download() as ServiceResult.FAILURE
        assertTrue(failure.message, failure.message.startsWith(app.getString(R.string.theme_file_unzip_failure)))
        // Nothing may appear in the parent of the app's files folder.
        assertTrue(!File(app.filesDir.parentFile, "escaped.json").exists())
    }
}
