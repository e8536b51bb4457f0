/*
 * Checks how GuUDecoder turns signed cookie strings into user data, and when it refuses and
 * returns None. Most groups mock CollectionSigner so that getSeqForSignedString hands back a
 * chosen field list. That lets field order, expiry and the persistent flag be tested without real
 * signatures. The last group instead wires a real signer into both IdentityCookieValueService and
 * a decoder, so SC_GU_LA values made by one are checked by the other. Because this is a
 * path.FreeSpec, the class is built again for each leaf test, so every test gets a fresh mock and
 * fresh timestamps.
 */
package com.gu.identity.cookie

import org.scalatest.Matchers
import org.mockito.Mockito._
import com.gu.identity.model.{LiftJsonConfig, User}
import com.gu.identity.signing.{CollectionSigner, StringSigner}
import org.scalatest.path.FreeSpec
import org.scalatest.mock.MockitoSugar
import com.gu.identity.cookie.util.UserPackagesBitmapGenerator

class GuUDecoderTest extends FreeSpec with MockitoSugar with Matchers {

  /**
   * Shared by the decoder below, so each test only has to stub this mock for guUData before
   * calling the decoder.
   */
  val collectionSigner = mock[CollectionSigner]
  val guUCookieDecoder = new GuUDecoder(collectionSigner)
  /**
   * The value itself is never parsed; it is only the argument the stubs match on.
   */
  val guUData = "test cookie data"
  import com.github.nscala_time.time.Imports._

  "GuU cookie decoder" -  {
    val validExpiryDate = (new DateTime).plusDays(90).getMillis
    // One second in the past, which is the smallest gap that should already count as expired.
    val expiredExpiryDate = (new DateTime).minusSeconds(1).getMillis

    // Field order the GuU decoder reads: id, email, display name, a fourth string field, expiry in
    // epoch millis, then the persistent flag.
    val validFields = List(
      "123456",
      "test@example.com",
      "Display Name",
      "2",
      validExpiryDate,
      1
    )

    val validFieldsNoPersistent = List(
      "123456",
      "test@example.com",
      "Display Name",
      "2",
      validExpiryDate
    )

    val expiredFields = List(
      "123456",
      "test@example.com",
      "Display Name",
      "2",
      expiredExpiryDate,
      1
    )

    // Stops after the fourth field, so there is no expiry to read.
    val noExpiryFields = List(
      "123456",
      "test@example.com",
      "Display Name",
      "2"
    )

    "should decoded cookie" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(validFields))
      guUCookieDecoder.getUserDataForGuU(guUData) match {
        case Some(userFromCookie) =>
          // The list carries an email, yet the decoded user is expected to have none set.
          userFromCookie.user.getPrimaryEmailAddress should be(null)
          userFromCookie.user.getId should be("123456")
          userFromCookie.user.getPublicFields.getDisplayName should be("Display Name")
          userFromCookie.expiry should be(validExpiryDate)
          // A flag of 1 is expected to become Some(true).
          userFromCookie.persistent should be(Some(true))
      }
    }

    "should decoded cookie with no persistent flag" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(validFieldsNoPersistent))
      guUCookieDecoder.getUserDataForGuU(guUData) match {
        case Some(userFromCookie) =>
          userFromCookie.user.getPrimaryEmailAddress should be(null)
          userFromCookie.user.getId should be("123456")
          userFromCookie.user.getPublicFields.getDisplayName should be("Display Name")
          userFromCookie.expiry should be(validExpiryDate)
          // With only five fields, the persistent flag is expected to be None rather than false.
          userFromCookie.persistent should be(None)
      }
    }

    "should not decode invalid signed string" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(None)
      guUCookieDecoder.getUserDataForGuU(guUData) should be(None)
    }

    "should not decode if cookie is missing expiry date" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(noExpiryFields))
      guUCookieDecoder.getUserDataForGuU(guUData) should be(None)
    }

    "should not decode if cookie expiry date has expired" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(expiredFields))
      guUCookieDecoder.getUserDataForGuU(guUData) should be(None)
    }
  }

  "ScGuU cookie decoder" -  {
    // ScGuU values carry only the id and the expiry millis.
    val validFields = List(
      "123456",
      (new DateTime).plusDays(90).getMillis
    )

    val expiredFields = List(
      "123456",
      (new DateTime).minusSeconds(1).getMillis
    )

    "should decoded cookie" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(validFields))
      // Calling get on None throws, which fails this test if decoding is refused.
      val userFromCookie = guUCookieDecoder.getUserDataForScGuU(guUData).get
      userFromCookie.getId should be("123456")
    }

    "should not decode invalid signed string" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(None)
      guUCookieDecoder.getUserDataForScGuU(guUData) should be(None)
    }

    "should not decode if cookie expiry date has expired" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(expiredFields))
      guUCookieDecoder.getUserDataForScGuU(guUData) should be(None)
    }
  }

  "SCUCookieData cookie decoder" -  {
    val validExpiry = (new DateTime).plusDays(90).getMillis
    val validFields = List("123456", validExpiry)
    val expiredFields = List("123456", (new DateTime).minusSeconds(1).getMillis)

    "should decoded cookie" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(validFields))
      guUCookieDecoder.getSCUCookieDataForScGuU(guUData) match {
        case Some(c) =>
          c.id should be("123456")
          c.expiry should be(validExpiry)
      }
    }

    "should not decode invalid signed string" -  {
      // Signature checking passes here, but a one-element list cannot yield both id and expiry, so
      // None is expected.
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(List("bad")))
      guUCookieDecoder.getSCUCookieDataForScGuU(guUData) should be(None)
    }

    "should not decode invalid signed string" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(None)
      guUCookieDecoder.getSCUCookieDataForScGuU(guUData) should be(None)
    }

    "should not decode if cookie expiry date has expired" -  {
      when(collectionSigner.getSeqForSignedString[Any](guUData)).thenReturn(Some(expiredFields))
      guUCookieDecoder.getSCUCookieDataForScGuU(guUData) should be(None)
    }
  }

  "SCUCookieData cookie decoder" -  {
    val validExpiry = (new DateTime).plusDays(90).getMillis
    val validFields = List("123456", validExpiry)

    "should parse cookie" -  {
      // parseSCUCookieData works on an already verified list and gives back an (id, expiry) pair.
      guUCookieDecoder.parseSCUCookieData(validFields) match {
        case Some((id, expiry)) =>
          id should be("123456")
          expiry should be(validExpiry)
      }
    }

    "should fail safe with invalid signed string" -  {
      // Taken together, these cases require exactly two elements, a String then a Long. The cases
      // are a lone Int, a lone String, an Int first, a non-numeric second element, and a third
      // element.
      guUCookieDecoder.parseSCUCookieData(List(123456)) should be(None)
      guUCookieDecoder.parseSCUCookieData(List("123456")) should be(None)
      guUCookieDecoder.parseSCUCookieData(List(123, 123)) should be(None)
      guUCookieDecoder.parseSCUCookieData(List("123456", "bad")) should be(None)
      guUCookieDecoder.parseSCUCookieData(List("123456", "bad", "bad")) should be(None)
    }
  }

  "SC_GU_LA cookie parsing" -  {
    // A real signer over a stub signature handler, so values signed here can be verified by the
    // decoder built on the same signer.
    val cs = new CollectionSigner(new StringSigner(new SignatureHandlerStub()))(LiftJsonConfig.formats)
    val realGuUCookieDecoder = new GuUDecoder(cs)
    // Only the signer matters here; the bitmap generator is mocked because creating
    // last-authentication values does not need a real one.
    val identityCookieValueService = new IdentityCookieValueService(mock[UserPackagesBitmapGenerator],cs)
    val user = User(id = "1")

    "should indicate that a cookie is recent for the given user" - {
      val cookieValue = identityCookieValueService.createLastAuthenticationCookieData(user, DateTime.now())
      // A value created just now falls within the 20-minute window, so it counts as recent.
      realGuUCookieDecoder.userHasRecentScGuLaCookie(user, cookieValue, forceDuration(20.minutes)) should be(true)
    }

    "should indicate that an older cookie is not recent" - {
      // Created 30 minutes ago, which is 10 minutes past the 20-minute window.
      val oldCookieValue = identityCookieValueService.createLastAuthenticationCookieData(user, DateTime.now() - 30.minutes)
      realGuUCookieDecoder.userHasRecentScGuLaCookie(user, oldCookieValue, forceDuration(20.minutes)) should be(false)
    }

    "should return false if the cookie is for a different user" - {
      // The value is fresh and correctly signed, but it carries id "2" while the user checked has
      // id "1".
      val someoneElsesCookieValue = identityCookieValueService.createLastAuthenticationCookieData(User(id = "2"), DateTime.now())
      realGuUCookieDecoder.userHasRecentScGuLaCookie(user, someoneElsesCookieValue, forceDuration(20.minutes)) should be(false)
    }
  }

}
