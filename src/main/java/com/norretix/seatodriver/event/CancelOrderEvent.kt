package com.norretix.seatodriver.event

/**
 * Posted when the driver has cancelled the order with this id.
 */
class CancelOrderEvent(val orderId: String)
