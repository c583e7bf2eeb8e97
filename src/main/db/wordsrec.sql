-- wordsrec: the bundled words database (res/raw/wordsrec -> databases/wordsrec.s3db).
-- Built by tools/make-wordsrec.py. Plain SQLite; schema at user_version 66, the version
-- data/WordsDbHelper asks for, so no migration runs on first open.
--
-- Column sets come from the live code: database/WordDao, WordsDatabase, StatisticsDao,
-- EssayDao, LocationSchoolDao, the migrations 31->32 ... 65->66 (their tables and columns are
-- already here), and the beans that read cursors (WordBean, UserWordLog, WordStudyState,
-- Collocation, WordDetail, DyWordBean, WordBook, ExampleSentence, School, Location).
-- Tables read by column position keep that order: words/word_sign/words_log start with
-- index_word_id (select * ... getInt(0)); colloc has exa_id at position 6; exasentence is
-- (exa_id, sentence, translation); sameshape has the list at position 1; youqu_school follows
-- the School(Cursor) order.
--
-- No IDX_* index is created here: DatabaseRepairHelper.createIndexes creates them on the first
-- configure (without IF NOT EXISTS), so an existing one would make that step fail. Nor is
-- db_init_log here: its absence is what marks a database as not yet configured.

-- ---------------------------------------------------------------- content: words and books

CREATE TABLE android_metadata (locale TEXT);

CREATE TABLE words (
    index_word_id INTEGER NOT NULL,
    lemma TEXT NOT NULL,
    lemma_type INTEGER NOT NULL DEFAULT 1,   -- 1 single word, 2 phrase
    lemma_mark TEXT,                         -- syllables split by "/"
    phonetic TEXT,                           -- US
    phonetic_uk TEXT,
    haveaudio_us INTEGER NOT NULL DEFAULT 0,
    haveaudio_uk INTEGER NOT NULL DEFAULT 0,
    senses_basic TEXT,
    senses_senior TEXT NOT NULL,             -- part-of-speech lines joined by "#n"
    level_min INTEGER NOT NULL DEFAULT 0,    -- lowest BookLevel2 code of the books holding it
    PRIMARY KEY (index_word_id)
);

-- level: BookLevel2 code (3 junior .. 9 other); 9990 custom and 9991 special books are written
-- by the app. ind: the book index kept in UserPreferences (word_book_index/phrase_book_index).
CREATE TABLE word_book (
    book_id INTEGER NOT NULL,
    level INTEGER NOT NULL DEFAULT 0,
    ind INTEGER NOT NULL DEFAULT -1,
    name TEXT,
    word_count INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (book_id)
);

CREATE TABLE words_levels (
    index_word_id INTEGER NOT NULL,
    book_id INTEGER NOT NULL,
    ind INTEGER NOT NULL DEFAULT 0           -- position of the word in the book
);

-- word_str: "index_word_id,token" pairs joined by ";" (colloc_type 1), or "id,token,token..."
-- for a phrase (colloc_type 2); tokens are 0-based positions in colloc_eng split on spaces.
CREATE TABLE colloc (
    index_word_id INTEGER NOT NULL,
    node_id INTEGER NOT NULL,
    node_index INTEGER NOT NULL DEFAULT 0,
    colloc_type INTEGER NOT NULL DEFAULT 1,
    colloc_eng TEXT,
    colloc_cn TEXT,
    exa_id INTEGER NOT NULL DEFAULT 0,       -- position 6: WordDao.getCollocation reads getInt(6)
    word_str TEXT
);

CREATE TABLE exasentence (
    exa_id INTEGER NOT NULL,
    sentence TEXT,
    translation TEXT,
    PRIMARY KEY (exa_id)
);

CREATE TABLE sameshape (
    index_word_id INTEGER NOT NULL,
    similar_words TEXT,                      -- "index_word_id,level;index_word_id,level"
    PRIMARY KEY (index_word_id)
);

CREATE TABLE word_prototype (
    lemma TEXT NOT NULL,                     -- an inflected form
    prototype_word_id INTEGER NOT NULL
);

CREATE TABLE word_ignore (
    index_word_id INTEGER NOT NULL,
    PRIMARY KEY (index_word_id)
);

CREATE TABLE affix_node (
    index_word_id INTEGER NOT NULL,
    aff_id INTEGER NOT NULL
);

CREATE TABLE word_root_info (
    root_id INTEGER NOT NULL,
    root TEXT,
    full_sense TEXT,
    memory TEXT,
    PRIMARY KEY (root_id)
);

-- select_same_root: comma list of index_word_id shown first for this word at this book_level
CREATE TABLE word_root_relation (
    index_word_id INTEGER NOT NULL,
    root_id INTEGER NOT NULL,
    book_level INTEGER NOT NULL,
    select_same_root TEXT,
    sort INTEGER NOT NULL DEFAULT 0
);

-- user_type 1 marks the user's own mnemonics (id >= 1000000); context pieces are split by "###",
-- highlights wrapped in #^ ^#; default_tag lists the level codes it is the default for.
CREATE TABLE word_mnemonic (
    id INTEGER NOT NULL,
    user_type INTEGER NOT NULL DEFAULT 0,
    index_word_id INTEGER NOT NULL,
    mnemonic_type INTEGER NOT NULL,
    condition TEXT,
    context TEXT,
    sort INTEGER NOT NULL DEFAULT 0,
    process_type INTEGER NOT NULL DEFAULT 0,
    colloc_eng TEXT,
    colloc_cn TEXT,
    colloc_word_str TEXT,
    default_tag TEXT,
    PRIMARY KEY (id)
);

-- Kaoyan (postgraduate exam) extension of a word
CREATE TABLE ky_paraphrase (
    id INTEGER NOT NULL,
    index_word_id INTEGER NOT NULL,
    paraphrase TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE ky_colloc (
    id INTEGER NOT NULL,
    paraphrase_id INTEGER NOT NULL,
    colloc_eng TEXT,
    colloc_cn TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE ky_point (
    id INTEGER NOT NULL,
    index_word_id INTEGER NOT NULL,
    point_eng TEXT,
    point_cn TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE ky_dyword (
    id INTEGER NOT NULL,
    index_word_id INTEGER NOT NULL,
    dyword_eng TEXT,
    dyword_cn TEXT,
    PRIMARY KEY (id)
);

-- ---------------------------------------------------------------- content: phrase (dy) books

CREATE TABLE dybook (
    dybook_id INTEGER NOT NULL,
    name TEXT,
    status INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (dybook_id)
);

CREATE TABLE dyword (
    dyword_id INTEGER NOT NULL,
    dyword TEXT,
    meaning TEXT,
    index_word_ids TEXT,                     -- "12,34": words of the phrase found in words
    PRIMARY KEY (dyword_id)
);

CREATE TABLE dybook_word_rel (
    dybook_id INTEGER NOT NULL,
    dyword_id INTEGER NOT NULL
);

CREATE TABLE dybook_keyword_rel (
    dybook_id INTEGER NOT NULL,
    index_word_id INTEGER NOT NULL
);

-- example_one: the sentence with the phrase wrapped in #...# (masked in questions)
CREATE TABLE dyword_example (
    dyword_id INTEGER NOT NULL,
    example_one TEXT,
    example_all TEXT
);

-- ---------------------------------------------------------------- content: essays, schools

-- essays is a local cache of what the server sends (EssayDao.saveEssays); digest and tag come
-- from migration 60->61.
CREATE TABLE essays (
    id INTEGER NOT NULL,
    title TEXT,
    source TEXT,
    word_count INTEGER DEFAULT 0,
    click_count INTEGER DEFAULT 0,
    class_id INTEGER,
    update_time INTEGER,
    digest TEXT,
    tag TEXT,
    PRIMARY KEY (id)
);

CREATE TABLE youqu_location (
    province_id INTEGER NOT NULL,
    province_name TEXT,
    city_id INTEGER NOT NULL,
    city_name TEXT,
    region_id INTEGER NOT NULL,
    region_name TEXT
);

-- column order is the order of School(Cursor) and of LocationSchoolDao.saveSchools' values
CREATE TABLE youqu_school (
    id INTEGER NOT NULL,
    school_name TEXT,
    student_count INTEGER DEFAULT 0,
    school_level INTEGER,                    -- 1 university (searchSchoolsByProvince)
    province_id INTEGER,
    city_id INTEGER,
    region_id INTEGER,
    gmt_create TEXT,
    gmt_modified TEXT,
    PRIMARY KEY (id)
);

-- ---------------------------------------------------------------- user tables (start empty)
-- DatabaseRepairHelper.getUserTableNames: words_log, review_spell_log, word_sign, punch_out_log,
-- order_log, wealth, dyword_log, user_review_word_factor, user_word_log_simplify, essay_log,
-- words_statistics, user_word_mnemonic, user_word_note, user_word_review, user_word_click_event,
-- user_essay_collect_sentence, user_essay_collect_word, user_essay_note, user_ad_action,
-- user_search_word_log.

-- the last seven columns come from migration 47->48
CREATE TABLE words_log (
    index_word_id INTEGER NOT NULL,
    time_set INTEGER DEFAULT 0,
    degree_fm INTEGER DEFAULT 0,
    voice_degree_fm INTEGER DEFAULT 0,
    last_huanbo_time INTEGER DEFAULT 0,
    sense_degree_fm INTEGER DEFAULT 0,
    last_test_time INTEGER DEFAULT 0,
    next_test_time INTEGER DEFAULT 0,
    test_count INTEGER DEFAULT 0,
    time_forget INTEGER DEFAULT 0,
    time_lock INTEGER DEFAULT 0,
    fm_change_time INTEGER DEFAULT 0,
    old_fm INTEGER DEFAULT 0,
    know_count INTEGER DEFAULT 0,
    unknow_count INTEGER DEFAULT 0,
    too_easy_count INTEGER DEFAULT 0,
    last_know_time INTEGER DEFAULT 0,
    last_unknow_time INTEGER DEFAULT 0,
    last_too_easy_time INTEGER DEFAULT 0,
    PRIMARY KEY (index_word_id)
);

CREATE TABLE word_sign (
    index_word_id INTEGER NOT NULL,
    difficulty INTEGER DEFAULT 0,
    search_sign INTEGER DEFAULT 0,
    diff_time INTEGER DEFAULT 0,
    search_time INTEGER DEFAULT 0,
    game INTEGER DEFAULT 0,
    game_time INTEGER DEFAULT 0,
    PRIMARY KEY (index_word_id)
);

-- migration 33->34
CREATE TABLE review_spell_log (
    index_word_id INTEGER NOT NULL,
    spell_count INTEGER DEFAULT 0,
    PRIMARY KEY (index_word_id)
);

CREATE TABLE punch_out_log (
    date INTEGER NOT NULL,                   -- yyyyMMdd
    PRIMARY KEY (date)
);

CREATE TABLE order_log (
    orderId TEXT NOT NULL,
    userId INTEGER,
    productId INTEGER,
    tradeStatus INTEGER DEFAULT 0,           -- 1 paid
    orderAmount REAL,
    orderTime INTEGER,
    gmtCreate INTEGER,
    gmtModified INTEGER,
    platform INTEGER,
    PRIMARY KEY (orderId)
);

CREATE TABLE wealth (
    zmd INTEGER DEFAULT 0
);

CREATE TABLE dyword_log (
    dyword_id INTEGER NOT NULL,
    degree_fm INTEGER DEFAULT 0,
    time_set INTEGER DEFAULT 0,
    last_test_time INTEGER DEFAULT 0,
    PRIMARY KEY (dyword_id)
);

-- migration 37->38
CREATE TABLE user_review_word_factor (
    index_word_id INTEGER NOT NULL,
    review_state integer,
    PRIMARY KEY (index_word_id)
);

-- migration 42->43
CREATE TABLE user_word_log_simplify (
    index_word_id INTEGER NOT NULL,
    simplify integer,
    PRIMARY KEY (index_word_id)
);

-- columns from migrations 61->62 (is_collect, log) and 63->64 (correct_rate, category_id)
CREATE TABLE essay_log (
    id INTEGER NOT NULL,
    enterTimeSec INTEGER DEFAULT 0,
    readTimeSec INTEGER DEFAULT 0,
    status INTEGER DEFAULT 0,
    is_collect INT,
    log TEXT,
    correct_rate INTEGER,
    category_id INTEGER,
    PRIMARY KEY (id)
);

-- migrations 31->32, 33->34, 47->48, 65->66
CREATE TABLE words_statistics (
    date_id INTEGER NOT NULL,
    time_total INTEGER NOT NULL DEFAULT 0,
    time_detail VARCHAR(100,0),
    word_num_learn INTEGER NOT NULL DEFAULT 0,
    word_num_review INTEGER NOT NULL DEFAULT 0,
    word_num_too_easy INTEGER DEFAULT 0,
    test_correct_rate INTEGER DEFAULT -1,
    time_test INTEGER DEFAULT 0,
    new_know_count INTEGER DEFAULT 0,
    new_unknow_count INTEGER DEFAULT 0,
    new_too_easy_count INTEGER DEFAULT 0,
    review_know_count INTEGER DEFAULT 0,
    review_unknow_count INTEGER DEFAULT 0,
    review_too_easy_count INTEGER DEFAULT 0,
    can_review_sum INTEGER DEFAULT 0,
    detail TEXT,
    PRIMARY KEY (date_id)
);

-- migration 50->51
CREATE TABLE user_word_mnemonic (
    index_word_id INTEGER NOT NULL,
    mnemonic_id INTEGER NOT NULL,
    sw INTEGER,
    PRIMARY KEY (index_word_id)
);

-- migrations 49->50 / 50->51, time from 65->66
CREATE TABLE user_word_note (
    index_word_id INTEGER NOT NULL,
    note TEXT,
    time INTEGER,
    PRIMARY KEY (index_word_id)
);

CREATE TABLE user_word_review (
    index_word_id INTEGER NOT NULL,
    model INTEGER NOT NULL,
    time INTEGER,
    PRIMARY KEY (index_word_id, model)
);

CREATE TABLE user_word_click_event (
    index_word_id INTEGER NOT NULL,
    time INTEGER NOT NULL,
    stage TEXT,
    mode INTEGER,
    btn_type INTEGER,
    mne_type INTEGER
);

-- migration 61->62
CREATE TABLE "user_essay_collect_sentence" (
    "sentence_id" INTEGER NOT NULL,
    "essay_id" INTEGER,
    "category_id" INTEGER,
    "time" integer,
    PRIMARY KEY ("sentence_id")
);

CREATE TABLE "user_essay_collect_word" (
    "index_word_id" INTEGER NOT NULL,
    "essay_id" INTEGER,
    "category_id" INTEGER,
    "sentence_id" INTEGER,
    "time" integer,
    PRIMARY KEY ("index_word_id")
);

CREATE TABLE "user_essay_note" (
    "id" INTEGER NOT NULL,
    "type" integer NOT NULL,
    "essay_id" INTEGER,
    "category_id" INTEGER,
    "note" TEXT,
    "time" integer,
    PRIMARY KEY ("id", "type")
);

-- migration 62->63
CREATE TABLE "user_ad_action" (
    "id" INTEGER NOT NULL,
    "update_time" integer,
    "action" integer,
    PRIMARY KEY ("id")
);

-- migration 65->66
CREATE TABLE "user_search_word_log" (
    "index_word_id" INTEGER NOT NULL,
    "time" INTEGER,
    PRIMARY KEY ("index_word_id")
);

-- ================================================================ seed data

INSERT INTO android_metadata VALUES ('en_US');

-- Free or paid is not stored here: the code takes price and pid from the server's book
-- catalogue (Book.price/pid) and a purchase from order_log (tradeStatus 1). Of these books,
-- 4 (ind 2, 考研核心词汇) is the one meant to be sold; the others are free.
-- ind 0/1/2/6 are the CET4/CET6/Kaoyan/senior books that WordBean.getLevelLabel and
-- WordDao.findWordByLemma name; book ids are powers of two, as those sums need.
INSERT INTO word_book (book_id, level, ind, name, word_count) VALUES
  (1, 5, 0, '四级核心词汇', 18),
  (2, 6, 1, '六级核心词汇', 12),
  (4, 7, 2, '考研核心词汇', 12),
  (16, 3, 3, '初中英语核心词汇', 8),
  (8, 4, 6, '高中英语核心词汇', 12),
  (32, 5, 7, '四级高频词组', 6);

INSERT INTO words (index_word_id, lemma, lemma_type, lemma_mark, phonetic, phonetic_uk, haveaudio_us, haveaudio_uk, senses_basic, senses_senior, level_min) VALUES
  (1, 'library', 1, 'li/brar/y', '/ˈlaɪbreri/', '/ˈlaɪbrəri/', 1, 1, 'n. 图书馆', 'n. 图书馆；藏书室；丛书', 3),
  (2, 'future', 1, 'fu/ture', '/ˈfjuːtʃər/', '/ˈfjuːtʃə(r)/', 1, 1, 'n. 将来', 'n. 将来，未来；前途#nadj. 将来的，未来的', 3),
  (3, 'weather', 1, 'weath/er', '/ˈweðər/', '/ˈweðə(r)/', 1, 1, 'n. 天气', 'n. 天气，气象#nv. 经受住；(使)风化', 3),
  (4, 'borrow', 1, 'bor/row', '/ˈbɑːroʊ/', '/ˈbɒrəʊ/', 1, 1, 'v. 借入', 'v. 借，借入；借用（思想、词语等）', 3),
  (5, 'journey', 1, 'jour/ney', '/ˈdʒɜːrni/', '/ˈdʒɜːni/', 1, 1, 'n. 旅行', 'n. 旅行，旅程；历程#nv. 旅行，出行', 3),
  (6, 'healthy', 1, 'health/y', '/ˈhelθi/', '/ˈhelθi/', 1, 1, 'adj. 健康的', 'adj. 健康的；有益于健康的；兴旺的', 3),
  (7, 'village', 1, 'vil/lage', '/ˈvɪlɪdʒ/', '/ˈvɪlɪdʒ/', 1, 1, 'n. 村庄', 'n. 村庄，村子；村民（总称）', 3),
  (8, 'invite', 1, 'in/vite', '/ɪnˈvaɪt/', '/ɪnˈvaɪt/', 1, 1, 'v. 邀请', 'v. 邀请；请求，征求；招致，引起', 3),
  (9, 'achieve', 1, 'a/chieve', '/əˈtʃiːv/', '/əˈtʃiːv/', 1, 1, 'v. 实现', 'v. 达到，实现；获得，取得（成功）', 4),
  (10, 'ancient', 1, 'an/cient', '/ˈeɪnʃənt/', '/ˈeɪnʃənt/', 1, 1, 'adj. 古代的', 'adj. 古代的，古老的；年代久远的', 4),
  (11, 'attitude', 1, 'at/ti/tude', '/ˈætɪtuːd/', '/ˈætɪtjuːd/', 1, 1, 'n. 态度', 'n. 态度，看法；姿势', 4),
  (12, 'balance', 1, 'bal/ance', '/ˈbæləns/', '/ˈbæləns/', 1, 1, 'n. 平衡', 'n. 平衡；余额；天平#nv. (使)平衡；权衡', 4),
  (13, 'benefit', 1, 'ben/e/fit', '/ˈbenɪfɪt/', '/ˈbenɪfɪt/', 1, 1, 'n. 益处', 'n. 益处，好处；津贴，救济金#nv. 有益于；受益', 4),
  (14, 'challenge', 1, 'chal/lenge', '/ˈtʃælɪndʒ/', '/ˈtʃælɪndʒ/', 1, 1, 'n. 挑战', 'n. 挑战；难题#nv. 向…挑战；对…质疑', 4),
  (15, 'contribute', 1, 'con/trib/ute', '/kənˈtrɪbjuːt/', '/kənˈtrɪbjuːt/', 1, 1, 'v. 贡献', 'v. 贡献，捐献；促成，导致；投稿', 4),
  (16, 'curious', 1, 'cu/ri/ous', '/ˈkjʊriəs/', '/ˈkjʊəriəs/', 1, 1, 'adj. 好奇的', 'adj. 好奇的，求知欲强的；奇特的，不寻常的', 4),
  (17, 'effort', 1, 'ef/fort', '/ˈefərt/', '/ˈefət/', 1, 1, 'n. 努力', 'n. 努力，尝试；成就，努力的结果', 4),
  (18, 'environment', 1, 'en/vi/ron/ment', '/ɪnˈvaɪrənmənt/', '/ɪnˈvaɪrənmənt/', 1, 1, 'n. 环境', 'n. 环境，周围状况；自然环境', 4),
  (19, 'abandon', 1, 'a/ban/don', '/əˈbændən/', '/əˈbændən/', 1, 1, 'v. 放弃', 'v. 放弃，抛弃；遗弃#nn. 放任，纵情', 4),
  (20, 'absorb', 1, 'ab/sorb', '/əbˈzɔːrb/', '/əbˈzɔːb/', 1, 1, 'v. 吸收', 'v. 吸收；吸引…的注意力；理解，掌握', 5),
  (21, 'accompany', 1, 'ac/com/pa/ny', '/əˈkʌmpəni/', '/əˈkʌmpəni/', 1, 1, 'v. 陪伴', 'v. 陪伴，陪同；伴随；为…伴奏', 5),
  (22, 'adequate', 1, 'ad/e/quate', '/ˈædɪkwət/', '/ˈædɪkwət/', 1, 1, 'adj. 足够的', 'adj. 足够的，充分的；适当的，胜任的', 5),
  (23, 'adjust', 1, 'ad/just', '/əˈdʒʌst/', '/əˈdʒʌst/', 1, 1, 'v. 调整', 'v. 调整，调节；适应', 5),
  (24, 'adapt', 1, 'a/dapt', '/əˈdæpt/', '/əˈdæpt/', 1, 1, 'v. 适应', 'v. (使)适应；改编，改写', 4),
  (25, 'adopt', 1, 'a/dopt', '/əˈdɑːpt/', '/əˈdɒpt/', 1, 1, 'v. 采用', 'v. 采用，采纳；收养；正式通过', 5),
  (26, 'approach', 1, 'ap/proach', '/əˈproʊtʃ/', '/əˈprəʊtʃ/', 1, 1, 'n. 方法', 'n. 方法，途径；接近#nv. 接近，靠近；着手处理', 5),
  (27, 'assume', 1, 'as/sume', '/əˈsuːm/', '/əˈsjuːm/', 1, 1, 'v. 假定', 'v. 假定，以为；承担（责任）；呈现（样子）', 5),
  (28, 'decline', 1, 'de/cline', '/dɪˈklaɪn/', '/dɪˈklaɪn/', 1, 1, 'v. 下降', 'v. 下降，减少；谢绝，婉拒#nn. 下降，衰退', 5),
  (29, 'emerge', 1, 'e/merge', '/ɪˈmɜːrdʒ/', '/ɪˈmɜːdʒ/', 1, 1, 'v. 出现', 'v. 出现，浮现；（事实等）暴露，显现', 5),
  (30, 'estimate', 1, 'es/ti/mate', '/ˈestɪmeɪt/', '/ˈestɪmeɪt/', 1, 1, 'v. 估计', 'v. 估计，估价#nn. 估计，估价；看法', 5),
  (31, 'frequent', 1, 'fre/quent', '/ˈfriːkwənt/', '/ˈfriːkwənt/', 1, 1, 'adj. 频繁的', 'adj. 频繁的，经常的#nv. 常去，常到', 5),
  (32, 'generate', 1, 'gen/er/ate', '/ˈdʒenəreɪt/', '/ˈdʒenəreɪt/', 1, 1, 'v. 产生', 'v. 产生，引起；生成（电、热等）', 5),
  (33, 'distribute', 1, 'dis/trib/ute', '/dɪˈstrɪbjuːt/', '/dɪˈstrɪbjuːt/', 1, 1, 'v. 分配', 'v. 分发，分配；分布，散布', 5),
  (34, 'abundant', 1, 'a/bun/dant', '/əˈbʌndənt/', '/əˈbʌndənt/', 1, 1, 'adj. 丰富的', 'adj. 丰富的，大量的，充足的', 6),
  (35, 'acknowledge', 1, 'ac/knowl/edge', '/əkˈnɑːlɪdʒ/', '/əkˈnɒlɪdʒ/', 1, 1, 'v. 承认', 'v. 承认；致谢；确认收到', 6),
  (36, 'advocate', 1, 'ad/vo/cate', '/ˈædvəkeɪt/', '/ˈædvəkeɪt/', 1, 1, 'v. 提倡', 'v. 提倡，主张#nn. 提倡者，拥护者；辩护律师', 6),
  (37, 'ambiguous', 1, 'am/big/u/ous', '/æmˈbɪɡjuəs/', '/æmˈbɪɡjuəs/', 1, 1, 'adj. 模棱两可的', 'adj. 模棱两可的，含糊不清的', 6),
  (38, 'compatible', 1, 'com/pat/i/ble', '/kəmˈpætəbl/', '/kəmˈpætəbl/', 1, 1, 'adj. 兼容的', 'adj. 兼容的；可共存的，合得来的', 6),
  (39, 'comprehensive', 1, 'com/pre/hen/sive', '/ˌkɑːmprɪˈhensɪv/', '/ˌkɒmprɪˈhensɪv/', 1, 1, 'adj. 全面的', 'adj. 全面的，综合的，详尽的', 6),
  (40, 'deteriorate', 1, 'de/te/ri/o/rate', '/dɪˈtɪriəreɪt/', '/dɪˈtɪəriəreɪt/', 1, 1, 'v. 恶化', 'v. 恶化，变坏，退化', 6),
  (41, 'elaborate', 1, 'e/lab/o/rate', '/ɪˈlæbərət/', '/ɪˈlæbərət/', 1, 1, 'adj. 精心制作的', 'adj. 精心制作的，详尽的#nv. 详细说明，阐述', 6),
  (42, 'feasible', 1, 'fea/si/ble', '/ˈfiːzəbl/', '/ˈfiːzəbl/', 1, 1, 'adj. 可行的', 'adj. 可行的，行得通的', 6),
  (43, 'inevitable', 1, 'in/ev/i/ta/ble', '/ɪnˈevɪtəbl/', '/ɪnˈevɪtəbl/', 1, 1, 'adj. 不可避免的', 'adj. 不可避免的，必然发生的', 6),
  (44, 'attribute', 1, 'at/trib/ute', '/əˈtrɪbjuːt/', '/əˈtrɪbjuːt/', 1, 1, 'v. 归因于', 'v. 把…归因于，认为…是某人所为#nn. 属性，特质', 6),
  (45, 'alleviate', 1, 'al/le/vi/ate', '/əˈliːvieɪt/', '/əˈliːvieɪt/', 1, 1, 'v. 减轻', 'v. 减轻，缓解（痛苦、问题等）', 7),
  (46, 'coherent', 1, 'co/her/ent', '/koʊˈhɪrənt/', '/kəʊˈhɪərənt/', 1, 1, 'adj. 连贯的', 'adj. 连贯的，有条理的；一致的', 7),
  (47, 'controversy', 1, 'con/tro/ver/sy', '/ˈkɑːntrəvɜːrsi/', '/ˈkɒntrəvɜːsi/', 1, 1, 'n. 争论', 'n. 争论，争议', 7),
  (48, 'discrepancy', 1, 'dis/crep/an/cy', '/dɪˈskrepənsi/', '/dɪˈskrepənsi/', 1, 1, 'n. 差异', 'n. 差异，不一致，矛盾', 7),
  (49, 'exploit', 1, 'ex/ploit', '/ɪkˈsplɔɪt/', '/ɪkˈsplɔɪt/', 1, 1, 'v. 利用', 'v. 利用；开发，开采；剥削#nn. 功绩，英勇行为', 7),
  (50, 'hypothesis', 1, 'hy/poth/e/sis', '/haɪˈpɑːθəsɪs/', '/haɪˈpɒθəsɪs/', 1, 1, 'n. 假设', 'n. 假设，假说；前提', 7),
  (51, 'incentive', 1, 'in/cen/tive', '/ɪnˈsentɪv/', '/ɪnˈsentɪv/', 1, 1, 'n. 激励', 'n. 激励，刺激；动机；奖励', 7),
  (52, 'paradox', 1, 'par/a/dox', '/ˈpærədɑːks/', '/ˈpærədɒks/', 1, 1, 'n. 悖论', 'n. 悖论，似非而是的说法；自相矛盾的人或事', 7),
  (53, 'give up', 2, 'give up', '/ɡɪv ʌp/', '/ɡɪv ʌp/', 1, 1, 'phr. 放弃', 'phr. 放弃；戒除；投降', 5),
  (54, 'look forward to', 2, 'look forward to', '/lʊk ˈfɔːrwərd tuː/', '/lʊk ˈfɔːwəd tuː/', 1, 1, 'phr. 期待', 'phr. 期待，盼望', 5),
  (55, 'take advantage of', 2, 'take advantage of', '/teɪk ədˈvæntɪdʒ əv/', '/teɪk ədˈvɑːntɪdʒ əv/', 1, 1, 'phr. 利用', 'phr. 利用；占…的便宜', 5),
  (56, 'in spite of', 2, 'in spite of', '/ɪn spaɪt əv/', '/ɪn spaɪt əv/', 1, 1, 'phr. 尽管', 'phr. 尽管，不顾', 5),
  (57, 'account for', 2, 'account for', '/əˈkaʊnt fɔːr/', '/əˈkaʊnt fɔː(r)/', 1, 1, 'phr. 解释', 'phr. 解释，说明；（在数量、比例上）占', 5),
  (58, 'put off', 2, 'put off', '/pʊt ɔːf/', '/pʊt ɒf/', 1, 1, 'phr. 推迟', 'phr. 推迟，拖延；使反感', 5);

INSERT INTO words_levels (index_word_id, book_id, ind) VALUES
  (13, 1, 0),
  (14, 1, 1),
  (15, 1, 2),
  (19, 1, 3),
  (20, 1, 4),
  (21, 1, 5),
  (22, 1, 6),
  (23, 1, 7),
  (24, 1, 8),
  (25, 1, 9),
  (26, 1, 10),
  (27, 1, 11),
  (28, 1, 12),
  (29, 1, 13),
  (30, 1, 14),
  (31, 1, 15),
  (32, 1, 16),
  (33, 1, 17),
  (29, 2, 0),
  (34, 2, 1),
  (35, 2, 2),
  (36, 2, 3),
  (37, 2, 4),
  (38, 2, 5),
  (39, 2, 6),
  (40, 2, 7),
  (41, 2, 8),
  (42, 2, 9),
  (43, 2, 10),
  (44, 2, 11),
  (30, 4, 0),
  (35, 4, 1),
  (36, 4, 2),
  (42, 4, 3),
  (45, 4, 4),
  (46, 4, 5),
  (47, 4, 6),
  (48, 4, 7),
  (49, 4, 8),
  (50, 4, 9),
  (51, 4, 10),
  (52, 4, 11),
  (1, 16, 0),
  (2, 16, 1),
  (3, 16, 2),
  (4, 16, 3),
  (5, 16, 4),
  (6, 16, 5),
  (7, 16, 6),
  (8, 16, 7),
  (9, 8, 0),
  (10, 8, 1),
  (11, 8, 2),
  (12, 8, 3),
  (13, 8, 4),
  (14, 8, 5),
  (15, 8, 6),
  (16, 8, 7),
  (17, 8, 8),
  (18, 8, 9),
  (19, 8, 10),
  (24, 8, 11),
  (53, 32, 0),
  (54, 32, 1),
  (55, 32, 2),
  (56, 32, 3),
  (57, 32, 4),
  (58, 32, 5);

INSERT INTO colloc (index_word_id, node_id, node_index, colloc_type, colloc_eng, colloc_cn, exa_id, word_str) VALUES
  (1, 1, 0, 1, 'borrow books from the library', '从图书馆借书', 1001, '1,4'),
  (2, 1, 0, 1, 'in the near future', '在不久的将来', 1002, '2,3'),
  (3, 1, 0, 1, 'bad weather', '恶劣的天气', 1003, '3,1'),
  (4, 1, 0, 1, 'borrow money from a friend', '向朋友借钱', 1004, '4,0'),
  (5, 1, 0, 1, 'a long journey', '漫长的旅程', 1005, '5,2'),
  (6, 1, 0, 1, 'a healthy diet', '健康的饮食', 1006, '6,1'),
  (7, 1, 0, 1, 'a small village', '一个小村庄', 1007, '7,2'),
  (8, 1, 0, 1, 'invite sb. to a party', '邀请某人参加聚会', 1008, '8,0'),
  (9, 1, 0, 1, 'achieve a goal', '实现目标', 1009, '9,0'),
  (10, 1, 0, 1, 'ancient history', '古代史', 1010, '10,0'),
  (11, 1, 0, 1, 'a positive attitude', '积极的态度', 1011, '11,2'),
  (12, 1, 0, 1, 'lose one''s balance', '失去平衡', 1012, '12,2'),
  (13, 1, 0, 1, 'benefit from', '从…中受益', 1013, '13,0'),
  (14, 1, 0, 1, 'face a challenge', '面对挑战', 1014, '14,2'),
  (15, 1, 0, 1, 'contribute to', '有助于；为…做贡献', 1015, '15,0'),
  (16, 1, 0, 1, 'be curious about', '对…好奇', 1016, '16,1'),
  (17, 1, 0, 1, 'make an effort', '作出努力', 1017, '17,2'),
  (18, 1, 0, 1, 'protect the environment', '保护环境', 1018, '18,2'),
  (19, 1, 0, 1, 'abandon the plan', '放弃计划', 1019, '19,0'),
  (20, 1, 0, 1, 'absorb water', '吸收水分', 1020, '20,0'),
  (21, 1, 0, 1, 'accompany sb. to', '陪同某人去…', 1021, '21,0'),
  (22, 1, 0, 1, 'adequate preparation', '充分的准备', 1022, '22,0'),
  (23, 1, 0, 1, 'adjust to', '适应', 1023, '23,0'),
  (24, 1, 0, 1, 'adapt to change', '适应变化', 1024, '24,0'),
  (25, 1, 0, 1, 'adopt a new method', '采用新方法', 1025, '25,0'),
  (26, 1, 0, 1, 'a new approach to', '…的新方法', 1026, '26,2'),
  (27, 1, 0, 1, 'assume responsibility', '承担责任', 1027, '27,0'),
  (28, 1, 0, 1, 'decline an invitation', '谢绝邀请', 1028, '28,0'),
  (29, 1, 0, 1, 'emerge from', '从…中出现', 1029, '29,0'),
  (30, 1, 0, 1, 'estimate the cost', '估算成本', 1030, '30,0'),
  (31, 1, 0, 1, 'a frequent visitor', '常客', 1031, '31,1'),
  (32, 1, 0, 1, 'generate electricity', '发电', 1032, '32,0'),
  (33, 1, 0, 1, 'distribute food', '分发食物', 1033, '33,0'),
  (34, 1, 0, 1, 'abundant resources', '丰富的资源', 1034, '34,0'),
  (35, 1, 0, 1, 'acknowledge a mistake', '承认错误', 1035, '35,0'),
  (36, 1, 0, 1, 'advocate reform', '提倡改革', 1036, '36,0'),
  (37, 1, 0, 1, 'an ambiguous answer', '模棱两可的回答', 1037, '37,1'),
  (38, 1, 0, 1, 'be compatible with', '与…兼容', 1038, '38,1'),
  (39, 1, 0, 1, 'a comprehensive study', '全面的研究', 1039, '39,1'),
  (40, 1, 0, 1, 'deteriorate rapidly', '迅速恶化', 1040, '40,0'),
  (41, 1, 0, 1, 'an elaborate plan', '周密的计划', 1041, '41,1'),
  (42, 1, 0, 1, 'a feasible plan', '可行的计划', 1042, '42,1'),
  (43, 1, 0, 1, 'an inevitable result', '必然的结果', 1043, '43,1'),
  (44, 1, 0, 1, 'attribute A to B', '把A归因于B', 1044, '44,0'),
  (45, 1, 0, 1, 'alleviate pain', '减轻疼痛', 1045, '45,0'),
  (46, 1, 0, 1, 'a coherent argument', '条理清楚的论点', 1046, '46,1'),
  (47, 1, 0, 1, 'cause controversy', '引起争议', 1047, '47,1'),
  (48, 1, 0, 1, 'a discrepancy between', '…之间的差异', 1048, '48,1'),
  (49, 1, 0, 1, 'exploit resources', '开发资源', 1049, '49,0'),
  (50, 1, 0, 1, 'test a hypothesis', '检验假设', 1050, '50,2'),
  (51, 1, 0, 1, 'an incentive to save', '储蓄的动力', 1051, '51,1'),
  (52, 1, 0, 1, 'the paradox of thrift', '节俭悖论', 1052, '52,1'),
  (53, 1, 0, 2, 'give up smoking', '戒烟', 1053, '53,0,1'),
  (54, 1, 0, 2, 'look forward to the holiday', '盼望假期', 1054, '54,0,1,2'),
  (55, 1, 0, 2, 'take advantage of the opportunity', '利用这个机会', 1055, '55,0,1,2'),
  (56, 1, 0, 2, 'in spite of the rain', '尽管下雨', 1056, '56,0,1,2'),
  (57, 1, 0, 2, 'account for the difference', '解释这种差异', 1057, '57,0,1'),
  (58, 1, 0, 2, 'put off the meeting', '推迟会议', 1058, '58,0,1');

INSERT INTO exasentence (exa_id, sentence, translation) VALUES
  (1001, 'I borrowed three books from the school library yesterday.', '我昨天从学校图书馆借了三本书。'),
  (1002, 'We hope to visit China in the near future.', '我们希望在不久的将来去中国看看。'),
  (1003, 'The match was cancelled because of bad weather.', '由于天气恶劣，比赛被取消了。'),
  (1004, 'Can I borrow your pen for a minute?', '我可以借用一下你的钢笔吗？'),
  (1005, 'It was a long journey, but we enjoyed every minute of it.', '那是一段漫长的旅程，但我们享受其中的每一刻。'),
  (1006, 'Eating more vegetables is part of a healthy diet.', '多吃蔬菜是健康饮食的一部分。'),
  (1007, 'She grew up in a small village near the sea.', '她在海边的一个小村庄长大。'),
  (1008, 'They invited us to their wedding.', '他们邀请我们参加他们的婚礼。'),
  (1009, 'You will achieve your goal if you keep working hard.', '只要坚持努力，你就会实现自己的目标。'),
  (1010, 'The city is famous for its ancient temples.', '这座城市以其古老的寺庙而闻名。'),
  (1011, 'A positive attitude can help you through difficult times.', '积极的态度能帮助你度过困难时期。'),
  (1012, 'She lost her balance and fell off the bike.', '她失去平衡，从自行车上摔了下来。'),
  (1013, 'Many students have benefited from the new program.', '许多学生从这个新项目中受益。'),
  (1014, 'The team is ready to face the challenge.', '这支队伍已准备好迎接挑战。'),
  (1015, 'Regular exercise contributes to good health.', '经常锻炼有助于身体健康。'),
  (1016, 'Children are naturally curious about the world around them.', '孩子们天生对周围的世界充满好奇。'),
  (1017, 'He made a great effort to finish the work on time.', '他付出很大努力，按时完成了工作。'),
  (1018, 'We should do more to protect the environment.', '我们应该为保护环境做更多的事。'),
  (1019, 'They had to abandon the plan because of the storm.', '由于暴风雨，他们不得不放弃这个计划。'),
  (1020, 'Plants absorb water through their roots.', '植物通过根部吸收水分。'),
  (1021, 'My mother accompanied me to the hospital.', '我母亲陪我去了医院。'),
  (1022, 'Without adequate preparation, the exam will be hard.', '没有充分的准备，这次考试会很难。'),
  (1023, 'It took her a few weeks to adjust to the new school.', '她花了几周时间才适应新学校。'),
  (1024, 'Animals must adapt to changes in their environment.', '动物必须适应环境的变化。'),
  (1025, 'The school decided to adopt a new teaching method.', '学校决定采用一种新的教学方法。'),
  (1026, 'We need a new approach to this problem.', '我们需要一种解决这个问题的新方法。'),
  (1027, 'The new manager will assume responsibility for the project.', '新经理将负责这个项目。'),
  (1028, 'She politely declined the invitation to dinner.', '她礼貌地谢绝了晚餐邀请。'),
  (1029, 'The sun emerged from behind the clouds.', '太阳从云层后面露了出来。'),
  (1030, 'It is difficult to estimate the cost of the repairs.', '很难估算修理的费用。'),
  (1031, 'He is a frequent visitor to the museum.', '他是这家博物馆的常客。'),
  (1032, 'The wind farm generates electricity for the whole town.', '这座风电场为全镇供电。'),
  (1033, 'Volunteers distributed food to the flood victims.', '志愿者们向洪水灾民分发了食物。'),
  (1034, 'The country has abundant natural resources.', '这个国家拥有丰富的自然资源。'),
  (1035, 'He refused to acknowledge his mistake.', '他拒不承认自己的错误。'),
  (1036, 'Many experts advocate a healthier way of life.', '许多专家提倡更健康的生活方式。'),
  (1037, 'His ambiguous answer confused everyone.', '他模棱两可的回答让所有人都感到困惑。'),
  (1038, 'This software is not compatible with older computers.', '这个软件与旧电脑不兼容。'),
  (1039, 'The book gives a comprehensive study of modern art.', '这本书对现代艺术作了全面的研究。'),
  (1040, 'His health deteriorated rapidly after the accident.', '事故之后他的健康状况迅速恶化。'),
  (1041, 'They made an elaborate plan for the trip.', '他们为这次旅行制订了周密的计划。'),
  (1042, 'We need a feasible plan before we start.', '开始之前我们需要一个可行的计划。'),
  (1043, 'Change is an inevitable part of life.', '变化是生活中不可避免的一部分。'),
  (1044, 'She attributes her success to hard work.', '她把自己的成功归因于勤奋。'),
  (1045, 'The medicine helped to alleviate her pain.', '这种药帮助减轻了她的疼痛。'),
  (1046, 'The essay lacks a coherent argument.', '这篇文章缺乏条理清楚的论证。'),
  (1047, 'The new law has caused a lot of controversy.', '这项新法律引起了很大争议。'),
  (1048, 'There is a discrepancy between the two reports.', '这两份报告之间存在出入。'),
  (1049, 'The company plans to exploit the oil under the sea.', '这家公司计划开采海底石油。'),
  (1050, 'Scientists designed an experiment to test the hypothesis.', '科学家们设计了一个实验来检验这一假设。'),
  (1051, 'Lower taxes give people an incentive to save.', '降低税收给了人们储蓄的动力。'),
  (1052, 'It is a paradox that such a rich country has so many poor people.', '如此富有的国家却有这么多穷人，这是一个悖论。'),
  (1053, 'My father gave up smoking last year.', '我父亲去年戒烟了。'),
  (1054, 'I am looking forward to hearing from you.', '我盼望收到你的来信。'),
  (1055, 'You should take advantage of this opportunity to practise English.', '你应该利用这个机会练习英语。'),
  (1056, 'In spite of the rain, the game went on.', '尽管下着雨，比赛仍在进行。'),
  (1057, 'How do you account for the difference in price?', '你如何解释价格上的差异？'),
  (1058, 'They put off the meeting until next week.', '他们把会议推迟到了下周。');

-- inflected forms -> their word (WordDao.getPrototypeWordId)
INSERT INTO word_prototype (lemma, prototype_word_id) VALUES
  ('libraries', 1), ('borrowed', 4), ('borrowing', 4), ('journeys', 5), ('villages', 7),
  ('invited', 8), ('achieved', 9), ('achieving', 9), ('benefited', 13), ('benefits', 13),
  ('challenges', 14), ('contributed', 15), ('contributes', 15), ('abandoned', 19),
  ('absorbed', 20), ('accompanied', 21), ('adapted', 24), ('adopted', 25), ('approaches', 26),
  ('assumed', 27), ('declined', 28), ('emerged', 29), ('estimated', 30), ('generated', 32),
  ('distributed', 33), ('acknowledged', 35), ('deteriorated', 40), ('exploited', 49),
  ('hypotheses', 50), ('incentives', 51), ('gave up', 53), ('given up', 53), ('put off', 58);

-- words of like shape: "index_word_id,level_min;..."
INSERT INTO sameshape (index_word_id, similar_words) VALUES
  (24, '25,5'),
  (25, '24,4');

INSERT INTO word_root_info (root_id, root, full_sense, memory) VALUES
  (1, 'tribute', 'tribut = 给予，分配（源自拉丁语 tribuere）', 'con（共同）/ dis（分开）/ at（朝向）+ tribute（给予）：共同给予→贡献，分开给予→分配，把原因给到某处→归因于'),
  (2, 'her', 'her = 粘附（源自拉丁语 haerere）', 'co（共同）+ her（粘附）+ ent：粘在一起的→连贯的');

INSERT INTO word_root_relation (index_word_id, root_id, book_level, select_same_root, sort) VALUES
  (15, 1, 4, '33', 1),
  (15, 1, 5, '33,44', 1),
  (33, 1, 5, '15,44', 2),
  (44, 1, 6, '15,33', 3),
  (46, 2, 7, NULL, 1);

INSERT INTO word_mnemonic (id, user_type, index_word_id, mnemonic_type, condition, context, sort, process_type, colloc_eng, colloc_cn, colloc_word_str, default_tag) VALUES
  (101, 0, 15, 4, '', '#^con^#（共同）+ #^tribute^#（给予）###大家共同给予 → 贡献，捐献', 1, 0, NULL, NULL, NULL, '3,4,5,6,7,8,9,10,14,15,16,17'),
  (102, 0, 33, 4, '', '#^dis^#（分开）+ #^tribute^#（给予）###分开给予 → 分发，分配', 1, 0, NULL, NULL, NULL, '3,4,5,6,7,8,9,10,14,15,16,17'),
  (103, 0, 44, 4, '', '#^at^#（= ad，朝向）+ #^tribute^#（给予）###把原因给到某处 → 归因于', 1, 0, NULL, NULL, NULL, '3,4,5,6,7,8,9,10,14,15,16,17'),
  (104, 0, 24, 1, '', '#^adapt^# 适应：apt（恰当的）→ 使变得恰当 → 适应###形近词 #^adopt^# 采用，收养', 1, 0, 'adapt to change', '适应变化', '24,0', '3,4,5,6,7,8,9,10,14,15,16,17'),
  (105, 0, 25, 1, '', '#^adopt^# 采用：opt（选择）→ 选中了就采用###形近词 #^adapt^# 适应', 1, 0, 'adopt a new method', '采用新方法', '25,0', '3,4,5,6,7,8,9,10,14,15,16,17'),
  (106, 0, 43, 3, '', '#^in^#（不）+ #^evit^#（避免）+ #^able^#（能…的）###不能避免的 → 不可避免的', 1, 0, NULL, NULL, NULL, '3,4,5,6,7,8,9,10,14,15,16,17'),
  (107, 0, 19, 5, '', '#^a^#（一个）+ #^band^#（乐队）+ #^on^#（在台上）###乐队一上台，观众纷纷离场 → 放弃，抛弃', 1, 0, NULL, NULL, NULL, '3,4,5,6,7,8,9,10,14,15,16,17'),
  (108, 0, 46, 4, '', '#^co^#（共同）+ #^her^#（粘附）+ #^ent^#（…的）###粘在一起的 → 连贯的，一致的', 1, 0, NULL, NULL, NULL, '7,16,17');

-- Kaoyan extension for exploit (49), alleviate (45), incentive (51)
INSERT INTO ky_paraphrase (id, index_word_id, paraphrase) VALUES
  (1, 49, 'v. 利用（机会、资源等）'),
  (2, 49, 'v. 剥削，压榨（劳动力）'),
  (3, 45, 'v. 减轻，缓和（痛苦、问题）'),
  (4, 51, 'n. 激励，刺激；鼓励措施');

INSERT INTO ky_colloc (id, paraphrase_id, colloc_eng, colloc_cn) VALUES
  (1, 1, 'exploit an opportunity', '利用机会'),
  (2, 1, 'exploit natural resources', '开发自然资源'),
  (3, 2, 'exploit cheap labour', '剥削廉价劳动力'),
  (4, 3, 'alleviate poverty', '缓解贫困'),
  (5, 3, 'alleviate traffic congestion', '缓解交通拥堵'),
  (6, 4, 'tax incentives', '税收优惠'),
  (7, 4, 'an incentive scheme', '奖励计划');

INSERT INTO ky_point (id, index_word_id, point_eng, point_cn) VALUES
  (1, 49, 'His exploits during the war made him a hero.', '他在战争中的英勇事迹使他成为英雄。（exploit 作名词意为“功绩”，多用复数）'),
  (2, 45, 'The government took measures to alleviate the shortage of water.', '政府采取措施缓解水资源短缺。（近义词：relieve, ease）');

INSERT INTO ky_dyword (id, index_word_id, dyword_eng, dyword_cn) VALUES
  (1, 49, 'make full use of', '充分利用'),
  (2, 51, 'provide an incentive for', '为…提供激励');

-- phrase (dy) books
INSERT INTO dybook (dybook_id, name, status) VALUES
  (1, '四级必备短语', 0),
  (2, '考研高频短语', 0);

INSERT INTO dyword (dyword_id, dyword, meaning, index_word_ids) VALUES
  (1, 'be curious about', '对…好奇', '16'),
  (2, 'make an effort', '努力，尽力', '17'),
  (3, 'benefit from', '从…中受益', '13'),
  (4, 'contribute to', '有助于；为…做贡献', '15'),
  (5, 'adapt to', '适应', '24'),
  (6, 'adjust to', '调整以适应', '23'),
  (7, 'in the near future', '在不久的将来', '2'),
  (8, 'keep a balance between', '在…之间保持平衡', '12'),
  (9, 'attribute ... to ...', '把…归因于…', '44'),
  (10, 'be compatible with', '与…相容', '38'),
  (11, 'take advantage of', '利用；占…的便宜', ''),
  (12, 'account for', '解释；（在数量、比例上）占', ''),
  (13, 'alleviate the pressure', '减轻压力', '45'),
  (14, 'give rise to', '引起，导致', '');

INSERT INTO dybook_word_rel (dybook_id, dyword_id) VALUES
  (1, 1), (1, 2), (1, 3), (1, 4), (1, 5), (1, 6), (1, 7), (1, 8), (1, 11),
  (2, 9), (2, 10), (2, 12), (2, 13), (2, 14);

INSERT INTO dybook_keyword_rel (dybook_id, index_word_id) VALUES
  (1, 13), (1, 15), (1, 16), (1, 17), (1, 23), (1, 24),
  (2, 38), (2, 44), (2, 45);

INSERT INTO dyword_example (dyword_id, example_one, example_all) VALUES
  (1, 'Children are always #curious about# the world around them.', 'Children are always curious about the world around them.
孩子们总是对周围的世界充满好奇。'),
  (2, 'She #made an effort# to be friendly to the new students.', 'She made an effort to be friendly to the new students.
她努力对新同学表现得友好。'),
  (3, 'Everyone can #benefit from# regular exercise.', 'Everyone can benefit from regular exercise.
每个人都能从经常锻炼中受益。'),
  (4, 'Good sleep #contributes to# a healthy life.', 'Good sleep contributes to a healthy life.
良好的睡眠有助于健康的生活。'),
  (5, 'It takes time to #adapt to# a new culture.', 'It takes time to adapt to a new culture.
适应一种新文化需要时间。'),
  (6, 'Her eyes slowly #adjusted to# the darkness.', 'Her eyes slowly adjusted to the darkness.
她的眼睛慢慢适应了黑暗。'),
  (7, 'The museum will open again #in the near future#.', 'The museum will open again in the near future.
博物馆将在不久的将来重新开放。'),
  (8, 'It is hard to #keep a balance between# work and family.', 'It is hard to keep a balance between work and family.
在工作和家庭之间保持平衡很难。'),
  (9, 'He #attributed# his success #to# good luck.', 'He attributed his success to good luck.
他把自己的成功归因于好运。'),
  (10, 'The new phone is not #compatible with# my old charger.', 'The new phone is not compatible with my old charger.
这部新手机与我的旧充电器不兼容。'),
  (11, 'We should #take advantage of# the fine weather.', 'We should take advantage of the fine weather.
我们应该利用这好天气。'),
  (12, 'Young people #account for# half of the users.', 'Young people account for half of the users.
年轻人占了用户的一半。'),
  (13, 'Music can help #alleviate the pressure# of exams.', 'Music can help alleviate the pressure of exams.
音乐能帮助减轻考试的压力。'),
  (14, 'The decision #gave rise to# a heated debate.', 'The decision gave rise to a heated debate.
这个决定引发了一场激烈的争论。');

-- a few provinces, cities and districts (GB/T 2260 codes) and schools in them
INSERT INTO youqu_location (province_id, province_name, city_id, city_name, region_id, region_name) VALUES
  (110000, '北京市', 110100, '北京市', 110102, '西城区'),
  (110000, '北京市', 110100, '北京市', 110105, '朝阳区'),
  (110000, '北京市', 110100, '北京市', 110108, '海淀区'),
  (310000, '上海市', 310100, '上海市', 310104, '徐汇区'),
  (310000, '上海市', 310100, '上海市', 310110, '杨浦区'),
  (310000, '上海市', 310100, '上海市', 310115, '浦东新区'),
  (440000, '广东省', 440100, '广州市', 440105, '海珠区'),
  (440000, '广东省', 440100, '广州市', 440106, '天河区'),
  (440000, '广东省', 440300, '深圳市', 440305, '南山区');

INSERT INTO youqu_school (id, school_name, student_count, school_level, province_id, city_id, region_id, gmt_create, gmt_modified) VALUES
  (1, '北京大学', 0, 1, 110000, 110100, 110108, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (2, '清华大学', 0, 1, 110000, 110100, 110108, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (3, '中国人民大学', 0, 1, 110000, 110100, 110108, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (4, '复旦大学', 0, 1, 310000, 310100, 310110, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (5, '上海交通大学', 0, 1, 310000, 310100, 310104, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (6, '中山大学', 0, 1, 440000, 440100, 440105, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (7, '深圳大学', 0, 1, 440000, 440300, 440305, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (8, '北京市第四中学', 0, 2, 110000, 110100, 110102, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (9, '中国人民大学附属中学', 0, 2, 110000, 110100, 110108, '2019-09-01 00:00:00', '2019-09-01 00:00:00'),
  (10, '上海中学', 0, 2, 310000, 310100, 310104, '2019-09-01 00:00:00', '2019-09-01 00:00:00');

PRAGMA user_version = 66;
