/*
 * Defines the user model with Java-style getters, and every field has a default, so a User can be
 * built from an id alone.
 */
package com.gu.identity.model

/**
 * The id and email default to null, and userGroups defaults to a new mutable Java list that
 * callers may add to later.
 */
case class User(
  primaryEmailAddress: String = null,
  id: String = null,
  publicFields: PublicFields = PublicFields(),
  statusFields: StatusFields = StatusFields(),
  userGroups: java.util.List[GroupMembership] = new java.util.ArrayList[GroupMembership]()
) {
  def getPrimaryEmailAddress: String = primaryEmailAddress
  def getId: String = id
  def getPublicFields: PublicFields = publicFields
  def getUserGroups: java.util.List[GroupMembership] = userGroups
}

case class PublicFields(displayName: Option[String] = None) {
  def getDisplayName: String = displayName.orNull
}

case class StatusFields(userEmailValidated: Option[Boolean] = None)

case class GroupMembership(path: String, packageCode: String)
