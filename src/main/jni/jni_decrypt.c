/*
 * jni-decrypt-207: the decryption JniDecryptLib loads.
 *
 * JniAESDecode(key, iv, data): AES-128-CBC with the key string's 16 bytes as key and the 16-byte
 * IV, PKCS#7 padding removed. Both callers in CaptureActivity pass the IV second and the cipher
 * text third. Returns null when an argument is missing, the key or IV has the wrong size, the data
 * is empty or not whole blocks, or the padding is wrong.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

#define AES_BLOCK 16

JNIEXPORT jbyteArray JNICALL
Java_com_zenlabex_android_rakuraku_JniDecryptLib_JniAESDecode(JNIEnv *env, jclass cls,
        jstring key, jbyteArray iv, jbyteArray data)
{
    if (key == NULL || iv == NULL || data == NULL)
        return NULL;
    jsize data_len = (*env)->GetArrayLength(env, data);
    if ((*env)->GetStringUTFLength(env, key) != AES_BLOCK
            || (*env)->GetArrayLength(env, iv) != AES_BLOCK
            || data_len == 0 || data_len % AES_BLOCK != 0)
        return NULL;

    unsigned char key_bytes[AES_BLOCK], iv_bytes[AES_BLOCK];
    const char *key_chars = (*env)->GetStringUTFChars(env, key, NULL);
    if (key_chars == NULL)
        return NULL;
    memcpy(key_bytes, key_chars, AES_BLOCK);
    (*env)->ReleaseStringUTFChars(env, key, key_chars);
    (*env)->GetByteArrayRegion(env, iv, 0, AES_BLOCK, (jbyte *) iv_bytes);

    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    if (in == NULL)
        return NULL;
    unsigned char out[data_len];
    int len = 0, final_len = 0, ok = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (ctx != NULL
            && EVP_DecryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, key_bytes, iv_bytes)
            && EVP_DecryptUpdate(ctx, out, &len, (unsigned char *) in, data_len)
            && EVP_DecryptFinal_ex(ctx, out + len, &final_len))
        ok = 1;
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (!ok)
        return NULL;

    jbyteArray result = (*env)->NewByteArray(env, len + final_len);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, len + final_len, (jbyte *) out);
    return result;
}
