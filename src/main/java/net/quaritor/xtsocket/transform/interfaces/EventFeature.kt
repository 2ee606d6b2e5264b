package net.quaritor.xtsocket.transform.interfaces

private const val TAG = "XTremeSocket"
