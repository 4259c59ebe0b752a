/* Stand-in for the billing SDK's native library libmegjb: CmgameApplication only loads it. */
