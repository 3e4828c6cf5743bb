/* Stand-in for the vendor codec libGPLibComAir (written in issue 4). */
