/*
 * Signs and verifies raw bytes behind one trait, with an ECDSA implementation that StringSigner
 * uses.
 */
package com.gu.identity.signing

import java.security.{PrivateKey, PublicKey, Signature}

trait SignatureHandler {
  def sign(data: Array[Byte]): Array[Byte]
  def verify(data: Array[Byte], signature: Array[Byte]): Boolean
}

/**
 * Signs with the caller's private key and verifies with its public key (SHA256withECDSA, so EC keys).
 */
class EcdsaSignatureHandler(publicKey: PublicKey, privateKey: PrivateKey) extends SignatureHandler {
  private val algorithm = "SHA256withECDSA"

  def sign(data: Array[Byte]): Array[Byte] = {
    // Each call takes a fresh Signature, because that object keeps state between init and sign.
    val signature = Signature.getInstance(algorithm)
    signature.initSign(privateKey)
    signature.update(data)
    signature.sign()
  }

  def verify(data: Array[Byte], signature: Array[Byte]): Boolean = {
    val verifier = Signature.getInstance(algorithm)
    verifier.initVerify(publicKey)
    verifier.update(data)
    // This gives false on a mismatch, and a malformed signature may throw instead, which
    // StringSigner catches through Try.
    verifier.verify(signature)
  }
}
