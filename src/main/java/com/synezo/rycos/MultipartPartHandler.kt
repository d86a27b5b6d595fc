/*
 * Collects one multipart upload into four holders that the caller shares. The apiKey, prompt and
 * model form items set their strings, and a photo file is read fully into bytes. The caller passes
 * each part to handle and reads the holders afterwards.
 */
package com.synezo.rycos

import io.ktor.http.content.PartData
import io.ktor.utils.io.readRemaining
import kotlin.jvm.internal.Ref
import kotlinx.io.readByteArray

internal class MultipartPartHandler(
    private val prompt: Ref.ObjectRef<String?>,
    private val apiKey: Ref.ObjectRef<String?>,
    private val model: Ref.ObjectRef<String?>,
    private val imageBytes: Ref.ObjectRef<ByteArray?>
) {

    suspend fun handle(part: PartData) {
        when (part) {
            is PartData.FormItem -> {
                when (part.name) {
                    "apiKey" -> apiKey.element = part.value
                    "prompt" -> prompt.element = part.value
                    "model" -> model.element = part.value
                }
            }
            is PartData.FileItem -> {
                if (part.name == "photo") {
                    val byteReadChannel = part.provider()
                    imageBytes.element = byteReadChannel.readRemaining().readByteArray()
                }
            }
            else -> {}
        }
        // Every part is disposed, including ignored ones. A repeated name overwrites the earlier
        // value.
        part.dispose()
    }
}
