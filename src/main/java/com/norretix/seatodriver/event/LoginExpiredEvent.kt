package com.norretix.seatodriver.event

/**
 * Posted when the server answers code 10000 (login expired).
 */
class LoginExpiredEvent
