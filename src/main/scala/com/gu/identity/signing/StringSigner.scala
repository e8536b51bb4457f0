package com.gu.identity.signing

import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64
import scala.util.Try

/**
 * A signed string is the URL-safe base64 of the data and of its signature, joined by a dot, so it
 * can stand in a cookie as it is.
 */
class StringSigner(handler: SignatureHandler) {
  private val encoder = Base64.getUrlEncoder.withoutPadding
  private val decoder = Base64.getUrlDecoder

  def getSignedString(data: String): String = {
    val bytes = data.getBytes(UTF_8)
    encoder.encodeToString(bytes) + "." + encoder.encodeToString(handler.sign(bytes))
  }

  def getStringForSignedString(signedString: String): Option[String] = signedString.split('.') match {
    case Array(data, signature) =>
      Try {
        val bytes = decoder.decode(data)
        if (handler.verify(bytes, decoder.decode(signature))) Some(new String(bytes, UTF_8)) else None
      }.getOrElse(None)
    case _ => None
  }
}
