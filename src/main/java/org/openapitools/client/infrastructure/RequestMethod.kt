package org.openapitools.client.infrastructure

/** HTTP verbs the generated API classes name. */
enum class RequestMethod { GET, DELETE, HEAD, OPTIONS, PATCH, POST, PUT }
