/* Stand-in for libgame.so, the native game (Cocos2d-x engine + game C++), which is not part of this build:
 * it only lets System.loadLibrary("game") and System.load succeed. */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
