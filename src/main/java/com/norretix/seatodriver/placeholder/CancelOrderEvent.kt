package com.norretix.seatodriver.placeholder

/**
 * Posted when the driver has cancelled the order with this id.
 */
class CancelOrderEvent(val orderId: String)
