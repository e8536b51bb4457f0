/*
 * Checks that UserPackagesBitmapGenerator turns a user's group memberships into a decimal string,
 * where each known package adds its own power of two. Each test builds a User through the helper,
 * then compares the generator's string result.
 */
package com.gu.identity.cookie.util

import com.gu.identity.model.{GroupMembership, User}
import org.scalatest.{FunSuite, Matchers}

class UserPackagesBitmapGeneratorTest extends FunSuite with Matchers {

  /**
   * Every test shares this one generator, so results must not depend on earlier calls.
   */
  val generator = new UserPackagesBitmapGenerator

  private def makeUserWithPackages(packages: UserPackage*): User = {
    val user = User()
    val groups = user.getUserGroups
    // Memberships go into the user's own group collection, so the returned User carries them.
    packages.foreach(p => groups.add(GroupMembership(p.path, p.packageCode)))
    user
  }

  test( "should return 1 for been there package") {
    val user = makeUserWithPackages(new UserPackage("BTH", "/sys/policies/been-there"))
    generator.getBitMapValueForUser(user) should equal ("1")
  }

  test("should return 2 for basic identity package") {
    val user = makeUserWithPackages(new UserPackage("CRE", "/sys/policies/basic-identity"))
    generator.getBitMapValueForUser(user) should equal ("2")
  }

  test("should return 4 four basic community") {
    val user = makeUserWithPackages(new UserPackage("RC0", "/sys/policies/basic-community"))
    generator.getBitMapValueForUser(user) should equal ("4")
  }

  // The 13 implies extra is worth 8, since community gives 4 and been-there gives 1.
  test("Should return 13 for Been there, Community and extra") {
    val user = makeUserWithPackages(
      new UserPackage("GEXT", "/sys/policies/extra"),
      new UserPackage("RC0", "/sys/policies/basic-community"),
      new UserPackage("BTH", "/sys/policies/been-there"))
    generator.getBitMapValueForUser(user) should be ("13")
  }

  test("Shoul return 416 for Tv Listings, Teachers network and Digital Archive") {
    val user = makeUserWithPackages(
      new UserPackage("TVL", "/sys/policies/tv-listings"),
      new UserPackage("GTNF", "/sys/policies/teachers-network"),
      new UserPackage("DAR", "/sys/policies/digital-archive"))
    generator.getBitMapValueForUser(user) should be ("416")
  }

  // A user with no groups yields "0", not an empty string.
  test("Should return 0 for no packages") {
    val user = User()
    generator.getBitMapValueForUser(user) should be ("0")
  }

  // The repeated been-there still gives 1, not 2, and the unknown path adds nothing.
  test("Should count a package once and ignore groups that are no package") {
    val user = makeUserWithPackages(
      new UserPackage("BTH", "/sys/policies/been-there"),
      new UserPackage("BTH", "/sys/policies/been-there"),
      new UserPackage("XYZ", "/sys/policies/unknown"))
    generator.getBitMapValueForUser(user) should be ("1")
  }

}
