/*
 * Lists the kinds of identifier a subordinate entity may carry; Nip is the only kind, and its JSON
 * string equals its name.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Suppress("EnumEntryName")
enum class EntityPermissionsSubordinateEntityIdentifierType(val value: String) {
	@SerialName(value = "Nip")
	Nip("Nip");

	/**
	 * Returns the JSON string, which both encode and decode compare against.
	 */
	override fun toString(): String = value

	companion object {
		fun encode(data: Any?): String? {
			return if (data is EntityPermissionsSubordinateEntityIdentifierType) {
				data.toString()
			} else null
		}

		/**
		 * Returns null for null input or for any input that matches no entry.
		 */
		fun decode(data: Any?)
		: EntityPermissionsSubordinateEntityIdentifierType? {
			var result: EntityPermissionsSubordinateEntityIdentifierType? = null
			if (data != null) {
				val input = data.toString().lowercase()
				for (v in EntityPermissionsSubordinateEntityIdentifierType.entries) {
					// Accepts the enum itself or any casing of its string, so "NIP", "nip" and Nip
					// all give Nip.
					if (data === v || input == v.toString().lowercase()) {
						result = v
						break
					}
				}
			}

			return result
		}
	}
}
