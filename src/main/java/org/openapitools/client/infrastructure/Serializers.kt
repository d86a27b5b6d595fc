/*
 * Supplies kotlinx.serialization serializers that carry java.net.URI values and byte arrays as
 * plain JSON strings. It also builds a module that registers the URI serializer contextually, so
 * models marking URI fields @Contextual can resolve it. The byte-array serializer is not in that
 * module.
 */
package org.openapitools.client.infrastructure

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule

/** java.net.URI as its string form, for the @Contextual URI fields. */
object UriAsStringSerializer : KSerializer<java.net.URI> {
    /**
     * Both descriptors are STRING primitives with their own serial names, so a format sees a plain
     * string value.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: java.net.URI) = encoder.encodeString(value.toString())
    /**
     * The URI constructor throws URISyntaxException on malformed text, so a bad value fails
     * decoding instead of giving null.
     */
    override fun deserialize(decoder: Decoder): java.net.URI = java.net.URI(decoder.decodeString())
}

/** KSeF "format: byte" fields travel as Base64 strings. */
object Base64ByteArraySerializer : KSerializer<ByteArray> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Base64ByteArray", PrimitiveKind.STRING)
    /**
     * Uses the basic Base64 alphabet with padding and no line breaks; for example, the bytes 0x01
     * 0x02 0x03 encode to AQID.
     */
    override fun serialize(encoder: Encoder, value: ByteArray) =
        encoder.encodeString(java.util.Base64.getEncoder().encodeToString(value))
    /**
     * The basic decoder rejects URL-safe characters and whitespace with an
     * IllegalArgumentException.
     */
    override fun deserialize(decoder: Decoder): ByteArray = java.util.Base64.getDecoder().decode(decoder.decodeString())
}

/** Contextual serializers the KSeF models need beyond their own. */
val KsefSerializersModule = SerializersModule { contextual(java.net.URI::class, UriAsStringSerializer) }
