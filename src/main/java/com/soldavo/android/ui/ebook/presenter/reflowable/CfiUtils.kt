package com.soldavo.android.ui.ebook.presenter.reflowable

class CfiUtils {
  companion object {

    /**
     * Compares two CFI bookmarks supplied.
     *      returns -1 if cfi1 < cfi2
     *               0 if cfi1 == cfi2
     *               1 if cfi1 > cfi2
     *
     * Path steps are separated by a forward slash "/", a step may carry an id
     * enclosed in "[]" and a character offset follows a colon ":".
     *
     *          Example:
     *
     *                /2/4/6/8/9/3[myId]:100
     *
     * Parts of a path separated by an exclamation mark (!) are compared as one path.
     */
    fun compare(cfi1: String, cfi2: String): Int {
      // Any parse failure ends in the final return 0, so unreadable CFIs compare as equal.
      try {
        val list1 = getCfiAsIntStepArray(cfi1)
        val list2 = getCfiAsIntStepArray(cfi2)

        if (list1.isEmpty() && list2.isEmpty()) {
          return 0
        } else if (list1.isEmpty() && !list2.isEmpty()) {
          return -1
        } else if (!list1.isEmpty() && list2.isEmpty()) {
          return 1
        }

        // Steps are compared in order. A longer list with an equal prefix sorts after the shorter
        // one.
        for (i in list1.indices) {
          if (i >= list2.size) {
            return 1
          }
          if (list1[i] < list2[i]) {
            return -1
          } else if (list1[i] > list2[i]) {
            return 1
          }
          // all so far so good.. if we're at the end... see if same size
          if (i + 1 == list1.size) {
            // we're at the end, where is list2?
            return if (list1.size == list2.size) {
              0
            } else {
              -1
            }
          }
        }
      } catch (throwable: Throwable) {
      }

      return 0
    }

    /**
     * Gets the spine index from a CFI bookmark.
     */
    @JvmStatic
    fun getSpineIndexForCfi(cfi: String): Int {
      // Stays 0 if parsing throws.
      var spineIndex = 0

      try {
        val elements = unpackCfi(cfi).split("!")
        val spinesAndPropertyPaths = elements[0].split("/")

        // the last step of the first path part refers to the spine item
        spineIndex = convertCfiPathStepToInteger(spinesAndPropertyPaths[spinesAndPropertyPaths.size - 1])

        // convert from the even CFI step number to a zero based index
        spineIndex = (spineIndex / 2) - 1
      } catch (throwable: Throwable) {
      }

      return spineIndex
    }

    /**
     * Retrieves a CFI bookmark to the beginning of the spine for the supplied spine.
     */
    fun buildBaseCfi(spine: Spine): String {
      // Example: index 0 and id "c1" give "/6/2[c1]", since CFI child steps are even and start at
      // 2.
      return "/6/" + ((spine.index + 1) shl 1) + "[" + spine.id + "]"
    }

    private fun getCfiAsIntStepArray(cfi: String): List<Int> {

      val cfiStepsArrayList = ArrayList<Int>()

      try {
        // remove the outer element from the path identifier in the cfi so we can modify it...
        val elements = unpackCfi(cfi).split("!")
        for (i in elements.indices) {
          // for a range, join the parent path with the start of the range
          var element = elements[i]
          // Example: "/2,/1:5,/3:2" becomes "/2/1:5", which yields the steps 2, 1, 5.
          if (element.contains(",")) {
            val path = element.split(",")
            element = path[0] + path[1]
          }

          val stringArray = element.split("/")

          for (j in stringArray.indices) {
            val stepValue = stringArray[j]

            if (stepValue.isBlank()) {
              continue
            }

            // check if this element is one of the text paths
            if (stepValue.indexOf(":") >= 0) {
              // A character offset adds two entries, the step and then the offset.
              val characterOffsetPair = stepValue.split(":")

              cfiStepsArrayList.add(Integer.parseInt(characterOffsetPair[0]))
              cfiStepsArrayList.add(Integer.parseInt(characterOffsetPair[1]))
            } else {
              // add the step to the list
              cfiStepsArrayList.add(convertCfiPathStepToInteger(stepValue))
            }

          }// End For - steps in a CFI Path
        }// End For - CFI's spine and property path steps
      } catch (throwable: Throwable) {
      }

      // If a step fails to parse, the steps gathered before it are returned.
      return cfiStepsArrayList
    }

    /**
     * Removes the outer element from the CFI path identifier
     */
    private fun unpackCfi(cfi: String): String {
      var outerElementlessCFI = cfi

      try {
        // remove the outer element from the path identifier in the cfi so we can modify it...
        outerElementlessCFI = outerElementlessCFI.subSequence(cfi.indexOf("(") + 1, cfi.length - 1).toString()
      } catch (throwable: Throwable) {
      }

      return outerElementlessCFI
    }

    /**
     * Converts a CFI Path step to an integer.
     */
    private fun convertCfiPathStepToInteger(pathStep: String?): Int {
      // Returns -1 for a null or non-numeric step. Example: "4[chap01]" gives 4.
      var elementId = -1
      try {
        var idString = pathStep
        val idIndexBegin = pathStep!!.indexOf("[")
        if (idIndexBegin >= 0) {
          idString = idString!!.substring(0, idIndexBegin)
        }

        elementId = Integer.parseInt(idString)
      } catch (throwable: Throwable) {
      }

      return elementId

    }
  }

}
