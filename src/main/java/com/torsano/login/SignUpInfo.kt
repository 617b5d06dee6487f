/*
 * Holds the sign-up fields, all optional and mutable, in a Serializable object.
 */
package com.torsano.login

import java.io.Serializable

class SignUpInfo(var email: String? = null, var age: Int? = null, var name: String? = null, var password: String? = null, var gender: String? = null): Serializable {
    /**
     * The copy gets its own field references, so later changes to either object leave the other
     * unchanged.
     */
    constructor(other: SignUpInfo) : this(other.email, other.age, other.name, other.password, other.gender)

    override fun toString(): String = super.toString()
}
