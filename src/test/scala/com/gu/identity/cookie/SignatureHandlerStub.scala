package com.gu.identity.cookie

import com.gu.identity.signing.SignatureHandler
import java.security.MessageDigest

/**
 * The tests' stand-in for a key-based SignatureHandler: the "signature" is the SHA-256 digest of
 * the data, so it needs no key, yet a changed value no longer verifies.
 */
class SignatureHandlerStub extends SignatureHandler {
  def sign(data: Array[Byte]): Array[Byte] = MessageDigest.getInstance("SHA-256").digest(data)
  def verify(data: Array[Byte], signature: Array[Byte]): Boolean = MessageDigest.isEqual(sign(data), signature)
}
