package com.valdetor.lib.vpn

/**
 * Kind 0 marks a raw string configuration request.
 */
class StringConfigRequest(config: StringConfig) :
    Request2<StringConfig>(0, config)
