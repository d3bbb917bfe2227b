package com.cybezo.process.approval.common

/**
 * The action an approval asks for: behavior_type 1 to 4; any other code is Unknow.
 */
enum class BehaviorType {
    Move, Copy, Share, Download, Unknow
}
