/*
 * Holds lift-json's default Formats, which callers pass to CollectionSigner.
 */
package com.gu.identity.model

import net.liftweb.json.{DefaultFormats, Formats}

object LiftJsonConfig {
  val formats: Formats = DefaultFormats
}
