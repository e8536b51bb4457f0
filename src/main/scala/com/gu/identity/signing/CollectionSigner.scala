package com.gu.identity.signing

import net.liftweb.json.{Formats, JArray, Serialization, parseOpt}

/**
 * Signs a list of values as a JSON array. Numbers come back as BigInt, so readers take any
 * java.lang.Number.
 */
class CollectionSigner(stringSigner: StringSigner)(implicit formats: Formats) {

  def getSignedStringForSeq(values: Seq[Any]): String =
    stringSigner.getSignedString(Serialization.write(values))

  def getSeqForSignedString[T](signedString: String): Option[Seq[T]] =
    stringSigner.getStringForSignedString(signedString).flatMap(parseOpt).collect {
      case JArray(elements) => elements.map(_.values.asInstanceOf[T])
    }
}
