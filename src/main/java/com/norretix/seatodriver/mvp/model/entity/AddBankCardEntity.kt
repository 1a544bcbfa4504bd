/*
 * A response type with no fields; Gson drops whatever the body carries.
 */
package com.norretix.seatodriver.mvp.model.entity

import java.io.Serializable

class AddBankCardEntity : Serializable
