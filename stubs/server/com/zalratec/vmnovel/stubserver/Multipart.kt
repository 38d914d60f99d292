// Replacement for the app's backend server (not available): reads multipart/form-data uploads.
package com.zalratec.vmnovel.stubserver

object Multipart {
    /** Returns the text fields; file fields go to [files] as name -> (file name, bytes). */
    fun parse(body: ByteArray, contentType: String, files: MutableMap<String, Pair<String, ByteArray>>): Map<String, String> {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        val fields = mutableMapOf<String, String>()
        for (part in text.split(boundary).drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files[name] = fileName to content else fields[name] = String(content, Charsets.UTF_8)
        }
        return fields
    }
}
