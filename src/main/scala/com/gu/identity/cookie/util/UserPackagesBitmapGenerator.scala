/*
 * Sums a fixed bit for each known package the user belongs to, giving the decimal string that is
 * stored in the GU_U value.
 */
package com.gu.identity.cookie.util

import com.gu.identity.model.User
import scala.collection.JavaConverters._

case class UserPackage(packageCode: String, path: String)

class UserPackagesBitmapGenerator {

  private val packageBits = Map(
    UserPackage("BTH", "/sys/policies/been-there") -> 1,
    UserPackage("CRE", "/sys/policies/basic-identity") -> 2,
    UserPackage("RC0", "/sys/policies/basic-community") -> 4,
    UserPackage("GEXT", "/sys/policies/extra") -> 8,
    UserPackage("TVL", "/sys/policies/tv-listings") -> 32,
    UserPackage("GTNF", "/sys/policies/teachers-network") -> 128,
    UserPackage("DAR", "/sys/policies/digital-archive") -> 256
  )

  def getBitMapValueForUser(user: User): String = {
    val packages = user.getUserGroups.asScala.map(group => UserPackage(group.packageCode, group.path)).toSet
    // A group counts only when both its code and its path match a key. Being in CRE and DAR gives
    // "258", having no match gives "0", and the set counts duplicate memberships once.
    packageBits.collect { case (userPackage, bit) if packages(userPackage) => bit }.sum.toString
  }
}
