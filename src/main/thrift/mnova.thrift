/*
 * Thrift interface of the Mnova program (MnovaTCPService). The build generates ThItem,
 * ThMnovaDocument and MnovaTCPService from it; ThRect, ThPage and ThIntesityOperation are the
 * checked-in classes in com.galmevik.ws.wrapper and are described here with the same field ids.
 */
namespace java com.galmevik.ws.wrapper

enum ThIntesityOperation {
  FIT_INTENSITY = 0,
  INCREASE_INTENSITY = 1,
  DECREASE_INTENSITY = 2
}

struct ThRect {
  1: required double fX,
  2: required double fY,
  3: required double fWidth,
  4: required double fHeight
}

struct ThItem {
  1: string fUuid,
  2: string fName,
  3: string fType,
  4: string fSubtype,
  5: ThRect fRect,
  6: ThRect fPlotRect,
  7: double fZ
}

struct ThPage {
  1: required string fUuid,
  2: required list<ThItem> fItems,
  3: required binary fPreview
}

struct ThMnovaDocument {
  1: string fUuid,
  2: string fFileName,
  3: list<ThPage> fPages,
  4: ThRect fPaperSizeMm
}

service MnovaTCPService {
  ThMnovaDocument open(1: binary document, 2: string uuid, 3: string fileName, 4: i32 page, 5: i32 dpi),
  binary save(1: string fUuid, 2: string uuid),
  void close(1: string fUuid, 2: string uuid),
  ThPage zoom(1: string fUuid, 2: string uuid, 3: string itemId, 4: ThRect rect),
  ThPage pan(1: string fUuid, 2: string uuid, 3: string itemId, 4: double width, 5: double height),
  ThPage intensity(1: string fUuid, 2: string uuid, 3: string itemId, 4: ThIntesityOperation operation, 5: double factor)
}
