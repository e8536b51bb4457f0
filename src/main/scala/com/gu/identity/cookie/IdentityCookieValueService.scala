package com.gu.identity.cookie

import com.gu.identity.cookie.util.UserPackagesBitmapGenerator
import com.gu.identity.model.User
import com.gu.identity.signing.CollectionSigner
import org.joda.time.DateTime

class IdentityCookieValueService(bitmapGenerator: UserPackagesBitmapGenerator, signer: CollectionSigner) {

  /** The GU_U value: id, email, display name, packages bitmap, expiry, persistent, email validated. */
  def createCookieData(user: User, expiry: Long, persistent: Boolean): String =
    signer.getSignedStringForSeq(Seq(
      user.id,
      user.primaryEmailAddress,
      user.publicFields.displayName.orNull,
      bitmapGenerator.getBitMapValueForUser(user),
      expiry,
      flag(persistent),
      flag(user.statusFields.userEmailValidated.getOrElse(false))
    ))

  /** The SC_GU_LA value: id, time of the last authentication. */
  def createLastAuthenticationCookieData(user: User, time: DateTime): String =
    signer.getSignedStringForSeq(Seq(user.id, time.getMillis))

  private def flag(value: Boolean): Int = if (value) 1 else 0
}
