/*
 * Acts as a no-argument function that builds a value chosen by the integer kind each time it is
 * invoked. Kinds 0 to 12, 20 and 21 return state, service or codec objects. Kind 13 assembles a
 * map from profile keys to media tables, 14 and 15 return audio MIME lists, and 16 and 17 build
 * lists of stream combinations. Kind 18 checks the device brand, and 19 turns a system property
 * into a set of bit indices. Kind 22 and any unlisted kind give StandardCodec(1). The factory
 * holds no state besides kind.
 */
package app.factory

import aliases.AliasSource

import app.bridge.CodecProfileKey

import android.os.Build

import backport.BackportState

import codec.StandardCodec

import com.netease.nimflutter.services.FLTPassThroughService
import com.netease.nimflutter.services.FLTQChatChannelService
import com.netease.nimflutter.services.FLTQChatMessageService
import com.netease.nimflutter.services.FLTQChatPushService
import com.netease.nimflutter.services.FLTQChatRoleService
import com.netease.nimflutter.services.FLTQChatServerService
import com.netease.nimflutter.services.FLTQChatService
import com.netease.nimflutter.services.FLTSettingsService
import com.netease.nimflutter.services.FLTSignallingService
import com.netease.nimflutter.services.FLTStorageService
import com.netease.nimflutter.services.FLTSubscriptionService
import com.netease.nimflutter.services.FLTTeamService

import com.netease.nimlib.avsignalling.handler.HandlerUtils

import combos.SizeCombinations

import java.util.BitSet

import mediaprofile.ProfileWriter

import mediatable.MediaMimes
import mediatable.MediaTable

import state.SharedState

import streamconfig.StreamConfigs

import surface.StreamCombination
import surface.StreamDefaults
import surface.StreamFormat
import surface.StreamSize

class ServiceFactory(val kind: Int) : () -> Any? {

  /**
   * Building from an AliasSource ignores the source and fixes kind 19, the alias bitset reader.
   */
  constructor(source: AliasSource) : this(19)

  override fun invoke(): Any? {
    return when (kind) {
      0 -> BackportState()
      1 -> FLTPassThroughService.a()
      2 -> FLTQChatChannelService.a()
      3 -> FLTQChatMessageService.a()
      4 -> FLTQChatPushService.b()
      5 -> FLTQChatRoleService.a()
      6 -> FLTQChatServerService.a()
      7 -> FLTQChatService.a()
      8 -> FLTSettingsService.a()
      9 -> FLTSignallingService.a()
      10 -> FLTStorageService.a()
      11 -> FLTSubscriptionService.b()
      12 -> FLTTeamService.a()
      13 -> {
        // Each table maps a group index, 0 or 1 here, to a mutable map. getOrPut creates that map
        // on first use, so the ProfileWriter fills the same instance the table holds.
        val fullTable = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
        // Group 0 of the full table gets three literal video MIME types plus four MediaMimes
        // entries, all against the primary profiles.
        ProfileWriter(0, fullTable.getOrPut(0) { LinkedHashMap() }, 6).register(listOf(
          "video/avc",
          "video/mp4v-es",
          "video/3gpp",
          MediaMimes.baseVideoMime,
          MediaMimes.legacyVideoMime,
          MediaMimes.coreVideoMime,
          MediaMimes.extendedVideoMime
        ), MediaMimes.primaryProfiles.value)
        // Group 1 pairs the VP8 type and vpxVideoMime with the secondary profiles.
        ProfileWriter(1, fullTable.getOrPut(1) { LinkedHashMap() }, 6).register(listOf(
          "video/x-vnd.on2.vp8",
          MediaMimes.vpxVideoMime),
          MediaMimes.secondaryProfiles.value)
        val fullEntry = CodecProfileKey.FULL to MediaTable(fullTable)

        val reducedTable = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
        // The reduced table keeps only group 0 with the base, core and extended entries, dropping
        // the literal types, the legacy entry and group 1.
        ProfileWriter(0, reducedTable.getOrPut(0) { LinkedHashMap() }, 6).register(listOf(
          MediaMimes.baseVideoMime,
          MediaMimes.coreVideoMime,
          MediaMimes.extendedVideoMime),
          MediaMimes.primaryProfiles.value)
        val reducedEntry = CodecProfileKey.REDUCED to MediaTable(reducedTable)

        val reducedSecondaryTable = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
        ProfileWriter(0, reducedSecondaryTable.getOrPut(0) { LinkedHashMap() }, 6).register(listOf(
          MediaMimes.baseVideoMime,
          MediaMimes.coreVideoMime,
          MediaMimes.extendedVideoMime),
          MediaMimes.primaryProfiles.value)
        // listOfNotNull gives an empty list should vpxVideoMime be null, unlike the listOf used
        // for the full table.
        ProfileWriter(1, reducedSecondaryTable.getOrPut(1) { LinkedHashMap() }, 6).register(
          listOfNotNull(MediaMimes.vpxVideoMime),
          MediaMimes.secondaryProfiles.value)
        val reducedSecondaryEntry = CodecProfileKey.REDUCED_WITH_SECONDARY to MediaTable(reducedSecondaryTable)

        val minimalTable = LinkedHashMap<Int, MutableMap<Any?, Any?>>()
        // The minimal table has only group 0 with the base and core entries.
        ProfileWriter(0, minimalTable.getOrPut(0) { LinkedHashMap() }, 6).register(listOf(
          MediaMimes.baseVideoMime,
          MediaMimes.coreVideoMime),
          MediaMimes.primaryProfiles.value)

        // mapOf keeps insertion order. GENERIC and FALLBACK each call defaultTable() separately.
        mapOf(
          fullEntry,
          reducedEntry,
          reducedSecondaryEntry,
          CodecProfileKey.MINIMAL to MediaTable(minimalTable),
          CodecProfileKey.GENERIC to MediaMimes.defaultTable(),
          CodecProfileKey.FALLBACK to MediaMimes.defaultTable(),
        )
      }
      14 -> listOf("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb")
      15 -> listOf("audio/vorbis", MediaMimes.extraAudioMime)
      // The list starts with two single-stream PRIV combinations, at 1080p and at 720p. It then
      // appends whatever forSizes yields for each size pair below, in the order written.
      16 -> ArrayList<StreamCombination>().apply {
        add(StreamCombination().apply {
          addConfig(StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.S1080P_16_9,
            StreamDefaults.USE_CASE,
          ))
        })
        add(StreamCombination().apply {
          addConfig(StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.S720P_16_9,
            StreamDefaults.USE_CASE,
          ))
        })

        // 1080p is paired first with maximum, then UHD, then 1440p, then with itself.
        addAll(SizeCombinations.forSizes(
          StreamSize.S1080P_16_9,
          StreamSize.MAXIMUM_16_9,
        ))
        addAll(SizeCombinations.forSizes(
          StreamSize.S1080P_16_9,
          StreamSize.UHD,
        ))
        addAll(SizeCombinations.forSizes(
          StreamSize.S1080P_16_9,
          StreamSize.S1440P_16_9,
        ))
        addAll(SizeCombinations.forSizes(
          StreamSize.S1080P_16_9,
          StreamSize.S1080P_16_9,
        ))

        // The same pattern follows with 720p as the first size.
        addAll(SizeCombinations.forSizes(
          StreamSize.S720P_16_9,
          StreamSize.MAXIMUM_16_9,
        ))
        addAll(SizeCombinations.forSizes(
          StreamSize.S720P_16_9,
          StreamSize.UHD,
        ))
        addAll(SizeCombinations.forSizes(
          StreamSize.S720P_16_9,
          StreamSize.S1080P_16_9,
        ))

        // The 4:3 pairs follow, with X_VGA and S1080P_4_3 each paired with MAXIMUM_4_3.
        addAll(SizeCombinations.forSizes(
          StreamSize.X_VGA,
          StreamSize.MAXIMUM_4_3,
        ))

        addAll(SizeCombinations.forSizes(
          StreamSize.S1080P_4_3,
          StreamSize.MAXIMUM_4_3,
        ))
      }
      17 -> {
        val list = ArrayList<StreamCombination>()
        val first = StreamCombination()
        // addTwoParts is given a ready config plus the format, size and use case separately. What
        // it puts into first is decided inside HandlerUtils.
        HandlerUtils.addTwoParts(
          first,
          StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.S1080P_16_9,
            StreamDefaults.USE_CASE,
          ),
          StreamFormat.PRIV,
          StreamSize.S1080P_16_9,
          StreamDefaults.USE_CASE,
        )
        // first is only handed to addAndReturnNew and is never added to list here. The combination
        // it returns gets 1080p and 1440p configs and is added below.
        val second = HandlerUtils.addAndReturnNew(list, first)
        second.addConfig(StreamConfigs.of(
          StreamFormat.PRIV,
          StreamSize.S1080P_16_9,
          StreamDefaults.USE_CASE,
        ))
        second.addConfig(StreamConfigs.of(
          StreamFormat.PRIV,
          StreamSize.S1440P_16_9,
          StreamDefaults.USE_CASE,
        ))
        list.add(second)

        list.add(StreamCombination().apply {
          addConfig(StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.S1080P_16_9,
            StreamDefaults.USE_CASE,
          ))
          addConfig(StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.UHD,
            StreamDefaults.USE_CASE,
          ))
        })

        // This combination mixes a PRIV 1080p config with a YUV 1080p config passed through
        // addTwoParts.
        list.add(StreamCombination().apply {
          addConfig(StreamConfigs.of(
            StreamFormat.PRIV,
            StreamSize.S1080P_16_9,
            StreamDefaults.USE_CASE,
          ))
          HandlerUtils.addTwoParts(
            this,
            StreamConfigs.of(
              StreamFormat.YUV,
              StreamSize.S1080P_16_9,
              StreamDefaults.USE_CASE,
            ),
            StreamFormat.PRIV,
            StreamSize.S1080P_16_9,
            StreamDefaults.USE_CASE,
          )
        })
        list
      }
      18 -> {
        // The comparison is case-sensitive and exact, so only the lowercase brand "google" gives
        // true.
        Build.BRAND == "google"
      }
      19 -> {
        // Reads the alias bitset system property and collects the indices of its set bits.
        val value = try {
          // SystemProperties.get(key, default) is reached by reflection as a static call with an
          // empty default. Any failure, including a missing class or a failed cast, yields the
          // empty string.
          Class.forName("android.os.SystemProperties").getMethod("get",
            String::class.java,
            String::class.java).invoke(null,
            "ro.build.backported_fixes.alias_bitset.long_list",
            "") as String
        } catch (e: Exception) {
          ""
        }

        buildList {
          // Tokens are parsed in order, and parsing stops at the first one that is not a long,
          // keeping those before it. So "5,x,7" gives [5], and an empty string gives one empty
          // token that fails at once, leaving an empty list.
          for (value in value.split(',').asSequence()) {
            try {
              add(value.toLong())
            } catch (e: NumberFormatException) {
              break
            }
          }
        }.let {
          // valueOf treats each long as 64 bits, with bit i of the n-th long at index 64*n+i, so
          // [5] sets bits 0 and 2.
          BitSet.valueOf(it.toLongArray()).let { bitset ->
            if (bitset.size() == 0) {
              return@let emptySet<Int>()
            }
            var cur = 0

            // Bit 0 is tested directly, and nextSetBit then jumps between set bits until it
            // returns -1. For [5] the loop adds 0, then 2, and then stops. The Int.MAX_VALUE check
            // stops cur + 1 from overflowing.
            buildSet(bitset.size()) {
              while (cur >= 0) {
                if (bitset[cur]) {
                  add(cur)
                }
                if (cur == Int.MAX_VALUE) {
                  break
                }
                cur = bitset.nextSetBit(cur + 1)
              }
            }
          }
        }

      }
      // Kinds 20 and 22 both give StandardCodec, with 0 and 1 respectively, and the else branch
      // repeats kind 22.
      20 -> StandardCodec(0)
      21 -> SharedState()
      22 -> StandardCodec(1)
      else -> StandardCodec(1)
    }
  }
}
