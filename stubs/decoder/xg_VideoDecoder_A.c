/*
 * Stands in for the H.264 decoder library xg_VideoDecoder_A that com.quabetra.control.VideoDecoder
 * loads. Decodes Annex-B access units with libavcodec and turns pictures into RGB565 (little-endian)
 * with libswscale, as VideoPlay._Render expects. The decoder state lives between calls.
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

static AVCodecContext *ctx;
static AVPacket *pkt;
static AVFrame *frame, *next;
static struct SwsContext *sws;
/* The access unit whose picture DecodeWH reported: _Render passes the same bytes to Decode next,
 * which then converts that picture instead of decoding the unit a second time. */
static uint8_t *held_input;
static int held_len;

static void drop_held(void)
{
	av_freep(&held_input);
	held_len = 0;
}

JNIEXPORT jint JNICALL Java_com_quabetra_control_VideoDecoder_Sys_1H264Release(JNIEnv *env, jclass cls)
{
	drop_held();
	avcodec_free_context(&ctx);
	av_packet_free(&pkt);
	av_frame_free(&frame);
	av_frame_free(&next);
	sws_freeContext(sws);
	sws = NULL;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quabetra_control_VideoDecoder_Sys_1H264Init(JNIEnv *env, jclass cls)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);

	Java_com_quabetra_control_VideoDecoder_Sys_1H264Release(env, cls);
	if (codec == NULL)
		return -1;
	ctx = avcodec_alloc_context3(codec);
	ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
	ctx->thread_count = 1;
	pkt = av_packet_alloc();
	frame = av_frame_alloc();
	next = av_frame_alloc();
	if (avcodec_open2(ctx, codec, NULL) < 0) {
		Java_com_quabetra_control_VideoDecoder_Sys_1H264Release(env, cls);
		return -1;
	}
	return 1;
}

/* Feeds one access unit; 1 when a picture is in frame, 0 when none yet, -1 on error. */
static int decode(JNIEnv *env, jbyteArray input, jint size)
{
	int got = 0;

	if (ctx == NULL || size <= 0 || size > (*env)->GetArrayLength(env, input))
		return -1;
	if (av_new_packet(pkt, size) < 0)
		return -1;
	(*env)->GetByteArrayRegion(env, input, 0, size, (jbyte *) pkt->data);
	if (avcodec_send_packet(ctx, pkt) < 0) {
		av_packet_unref(pkt);
		return -1;
	}
	av_packet_unref(pkt);
	/* Keep the newest picture the decoder has ready. */
	while (avcodec_receive_frame(ctx, next) == 0) {
		av_frame_unref(frame);
		av_frame_move_ref(frame, next);
		got = 1;
	}
	return got;
}

JNIEXPORT jintArray JNICALL Java_com_quabetra_control_VideoDecoder_Sys_1H264DecodeWH(JNIEnv *env, jclass cls,
		jbyteArray input, jint size, jintArray output)
{
	jint wh[2];

	drop_held();
	if (decode(env, input, size) == 1 && (*env)->GetArrayLength(env, output) >= 2) {
		wh[0] = frame->width;
		wh[1] = frame->height;
		(*env)->SetIntArrayRegion(env, output, 0, 2, wh);
		held_input = av_malloc(size);
		held_len = size;
		(*env)->GetByteArrayRegion(env, input, 0, size, (jbyte *) held_input);
	}
	return output;
}

JNIEXPORT jint JNICALL Java_com_quabetra_control_VideoDecoder_Sys_1H264Decode(JNIEnv *env, jclass cls,
		jbyteArray input, jint size, jbyteArray output)
{
	int again = 0, need;
	uint8_t *dst[1];
	int stride[1];
	jbyte *out;

	if (held_input != NULL && size == held_len) {
		jbyte *in = (*env)->GetPrimitiveArrayCritical(env, input, NULL);
		again = memcmp(in, held_input, size) == 0;
		(*env)->ReleasePrimitiveArrayCritical(env, input, in, JNI_ABORT);
	}
	drop_held();
	if (!again && decode(env, input, size) != 1)
		return 0;
	need = frame->width * frame->height * 2;
	if ((*env)->GetArrayLength(env, output) < need)
		return -1;
	sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format, frame->width, frame->height,
			AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
	if (sws == NULL)
		return -1;
	out = (*env)->GetPrimitiveArrayCritical(env, output, NULL);
	dst[0] = (uint8_t *) out;
	stride[0] = frame->width * 2;
	sws_scale(sws, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, dst, stride);
	(*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
	return need;
}
