package org.openapitools.client.infrastructure

/** OpenAPI collection formats: "multi" gives one query value per element, the others join them. */
fun toMultiValue(items: Iterable<Any?>, collectionFormat: String, map: (Any?) -> String = { it.toString() }): List<String> {
    val values = items.map(map)
    return when (collectionFormat) {
        "multi" -> values
        "ssv" -> listOf(values.joinToString(" "))
        "tsv" -> listOf(values.joinToString("\t"))
        "pipes" -> listOf(values.joinToString("|"))
        else -> listOf(values.joinToString(","))
    }
}

fun toMultiValue(items: Array<out Any?>, collectionFormat: String, map: (Any?) -> String = { it.toString() }): List<String> =
    toMultiValue(items.asIterable(), collectionFormat, map)
