/*
 * Turns signed cookie values back into user data, and gives None or false when the signature
 * fails, the field list has the wrong shape or the time has passed. Each reader gets the verified
 * field list from the signer, matches it by position and compares times with the clock through
 * isInFuture.
 */
package com.gu.identity.cookie

import com.gu.identity.model.{PublicFields, StatusFields, User}
import com.gu.identity.signing.CollectionSigner
import org.joda.time.{DateTime, Duration}

case class GuUCookieData(user: User, expiry: Long, persistent: Option[Boolean])

case class SCUCookieData(id: String, expiry: Long)

class GuUDecoder(signer: CollectionSigner) {

  def getUserDataForGuU(guU: String): Option[GuUCookieData] =
    signer.getSeqForSignedString[Any](guU).collect {
      // The fields are id, an ignored email, display name, an ignored bitmap, expiry and then
      // flags. Flags (1, 0) give persistent Some(true) and email validated Some(false), while a
      // list of five fields gives None for both.
      case Seq(id: String, _, displayName, _, expiry: Number, flags @ _*) if isInFuture(expiry.longValue) =>
        val user = User(
          id = id,
          publicFields = PublicFields(Option(displayName).map(_.toString)),
          statusFields = StatusFields(flags.lift(1).map(_ == 1))
        )
        GuUCookieData(user, expiry.longValue, flags.headOption.map(_ == 1))
    }

  /**
   * The value is accepted only with exactly two fields, a String id and a numeric time.
   */
  def parseSCUCookieData(fields: Seq[Any]): Option[(String, Long)] = fields match {
    case Seq(id: String, expiry: Number) => Some((id, expiry.longValue))
    case _ => None
  }

  def getSCUCookieDataForScGuU(scGuU: String): Option[SCUCookieData] =
    signer.getSeqForSignedString[Any](scGuU).flatMap(parseSCUCookieData).collect {
      case (id, expiry) if isInFuture(expiry) => SCUCookieData(id, expiry)
    }

  def getUserDataForScGuU(scGuU: String): Option[User] =
    getSCUCookieDataForScGuU(scGuU).map(data => User(id = data.id))

  def userHasRecentScGuLaCookie(user: User, scGuLa: String, maxAge: Duration): Boolean =
    signer.getSeqForSignedString[Any](scGuLa).flatMap(parseSCUCookieData).exists {
      // With authentication time T and a maxAge of 20 minutes, this is true until T plus 20
      // minutes, and only for the same user id.
      case (id, time) => id == user.id && isInFuture(time + maxAge.getMillis)
    }

  private def isInFuture(millis: Long): Boolean = millis > DateTime.now.getMillis
}
