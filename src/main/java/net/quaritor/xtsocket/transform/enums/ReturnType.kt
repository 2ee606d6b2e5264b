/*
 * Lists value types, from scalars to ARRAY and OBJECT, plus UNDEFINED.
 */
package net.quaritor.xtsocket.transform.enums

enum class ReturnType {

    UNDEFINED, STRING, INTEGER, LONG, BOOLEAN, DOUBLE, ARRAY, OBJECT

}
