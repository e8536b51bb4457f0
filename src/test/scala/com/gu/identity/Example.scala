/*
 * Runs the cookie round trip with a fresh 256-bit EC key pair. It builds the signer chain, then
 * writes a GU_U value for a user in the CRE group and decodes it. Finally it writes an SC_GU_LA
 * value for now and checks it against a 20-minute window.
 */
package com.gu.identity

import com.gu.identity.cookie.util.UserPackagesBitmapGenerator
import com.gu.identity.cookie.{GuUDecoder, IdentityCookieValueService}
import com.gu.identity.model.{GroupMembership, LiftJsonConfig, PublicFields, User}
import com.gu.identity.signing.{CollectionSigner, EcdsaSignatureHandler, StringSigner}
import java.security.KeyPairGenerator
import org.joda.time.{DateTime, Duration}

/** A caller that signs with its own EC key pair, writes a GU_U and an SC_GU_LA value and reads them back. */
object Example {
  def main(args: Array[String]): Unit = {
    val generator = KeyPairGenerator.getInstance("EC")
    generator.initialize(256)
    val keys = generator.generateKeyPair()
    val signer = new CollectionSigner(new StringSigner(new EcdsaSignatureHandler(keys.getPublic, keys.getPrivate)))(LiftJsonConfig.formats)
    val service = new IdentityCookieValueService(new UserPackagesBitmapGenerator, signer)
    val decoder = new GuUDecoder(signer)

    val user = User("ann@example.com", "1001", PublicFields(displayName = Some("Ann")))
    // getUserGroups returns the user's own list, so this membership makes the bitmap "2".
    user.getUserGroups.add(GroupMembership("/sys/policies/basic-identity", "CRE"))

    // An expiry 90 days ahead passes the decoder's future check, and persistent = true is written
    // as 1 and read back as Some(true).
    val guU = service.createCookieData(user, DateTime.now.plusDays(90).getMillis, persistent = true)
    decoder.getUserDataForGuU(guU).foreach { data =>
      println(s"id=${data.user.getId} displayName=${data.user.getPublicFields.getDisplayName} " +
        s"expiry=${new DateTime(data.expiry)} persistent=${data.persistent}")
    }

    val scGuLa = service.createLastAuthenticationCookieData(user, DateTime.now)
    // Prints true, because the authentication time plus 20 minutes is still ahead and the ids
    // match.
    println(decoder.userHasRecentScGuLaCookie(user, scGuLa, Duration.standardMinutes(20)))
  }
}
