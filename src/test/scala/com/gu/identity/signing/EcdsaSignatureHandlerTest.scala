/*
 * Checks the ECDSA chain through CollectionSigner. A list comes back whole with its own key pair,
 * and a value signed by another pair, or one not in signed form, is rejected.
 */
package com.gu.identity.signing

import com.gu.identity.model.LiftJsonConfig
import java.security.{KeyPair, KeyPairGenerator}
import org.scalatest.{FunSuite, Matchers}

class EcdsaSignatureHandlerTest extends FunSuite with Matchers {

  private def newKeyPair(): KeyPair = {
    val generator = KeyPairGenerator.getInstance("EC")
    generator.initialize(256)
    generator.generateKeyPair()
  }

  private def signerFor(keys: KeyPair) =
    new CollectionSigner(new StringSigner(new EcdsaSignatureHandler(keys.getPublic, keys.getPrivate)))(LiftJsonConfig.formats)

  val keys = newKeyPair()
  /**
   * This is signed once for the class. Each test wraps the same keys in a new signer, which still
   * verifies because the public key matches.
   */
  val signed = signerFor(keys).getSignedStringForSeq(Seq("123", null, 42L))

  test("a list signed with the key pair comes back whole") {
    // 42L comes back as BigInt(42) because the JSON reader gives integers as BigInt, and null
    // stays null.
    signerFor(keys).getSeqForSignedString[Any](signed) should be(Some(Seq("123", null, BigInt(42))))
  }

  test("a value signed with another key pair, or no signed value at all, gives None") {
    signerFor(newKeyPair()).getSeqForSignedString[Any](signed) should be(None)
    // No dot at all, then a dot between parts that are no data and signature.
    signerFor(keys).getSeqForSignedString[Any]("not a signed value") should be(None)
    // This splits into two parts, but the ECDSA check either throws, which Try catches, or returns
    // false.
    signerFor(keys).getSeqForSignedString[Any]("not.signed") should be(None)
  }
}
