/*
 * Checks that cookie data built by IdentityCookieValueService decodes back through GuUDecoder when
 * both share one CollectionSigner. Cases cover a persistent cookie for users whose
 * userEmailValidated is unset, false or true. Each section builds a cookie and hands it to
 * checkCookieData, which decodes it and registers the assertions. With path.FreeSpec, each test
 * runs in a fresh instance that re-runs the setup on its path.
 */
package com.gu.identity.cookie

import com.github.nscala_time.time.Imports._
import com.gu.identity.cookie.util.UserPackagesBitmapGenerator
import com.gu.identity.model.{PublicFields, User}
import com.gu.identity.signing.{CollectionSigner, StringSigner}
import org.scalatest.Matchers
import org.scalatest.path.FreeSpec

class IdentityCookieValueServiceTest extends FreeSpec with Matchers {

  val bitmapGenerator = new UserPackagesBitmapGenerator
  /**
   * The service and decoder must use this same signer, or signatures would not verify on decode.
   */
  val signer = new CollectionSigner(new StringSigner(new SignatureHandlerStub))(net.liftweb.json.DefaultFormats)
  val service = new IdentityCookieValueService(bitmapGenerator, signer)
  val decoder = new GuUDecoder(signer)

  val expiry = (DateTime.now() + 4.weeks).getMillis
  val user = User(null, "1", PublicFields(displayName = Some("Bob")))

  "when creating Cookie Data for a persistent, non-expired cookie" - {

    val cookie = service.createCookieData(user, expiry, true)

    checkCookieData(cookie, user, Some(true))

  }

  "when creating cookie data for a user with userEmailValidated = false" - {

    val unvalidatedUser = user.copy(statusFields = user.statusFields.copy(userEmailValidated = Some(false)))

    val cookie = service.createCookieData(unvalidatedUser, expiry, true)

    checkCookieData(cookie, unvalidatedUser, Some(true))
  }

  "when creating cookie data for a user with userEmailValidated = true" - {

    val validatedUser = user.copy(statusFields = user.statusFields.copy(userEmailValidated = Some(true)))

    val cookie = service.createCookieData(validatedUser, expiry, true)

    checkCookieData(cookie, validatedUser, Some(true))
  }

  private def checkCookieData(cookie: String, expUser: User, expPersist: Option[Boolean]) {

  	// Decoding runs when the section is registered, not inside a test.
  	val cookieData = decoder.getUserDataForGuU(cookie) getOrElse (fail("Could not decode data!"))

    "then the cookie data should be persistent" in {
      cookieData.persistent should be (expPersist)
    }

    "then the cookie data should have the right expiry" in {
      cookieData.expiry should be (expiry)
    }

    "then the cookie data should have a user with the right properties" in {
      val cookieUser = cookieData.user
      cookieUser.id should be (expUser.id)
      cookieUser.primaryEmailAddress should be (expUser.primaryEmailAddress)
      cookieUser.publicFields.displayName should be (expUser.publicFields.displayName)
      // Unset and false are treated as equal, so a None may round-trip as Some(false).
      cookieUser.statusFields.userEmailValidated.getOrElse(false) should be (expUser.statusFields.userEmailValidated.getOrElse(false))
    }
  }
}
