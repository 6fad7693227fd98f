/* ProjectorService loads "native-lib" and declares no native method: this empty library is all the load needs. */
