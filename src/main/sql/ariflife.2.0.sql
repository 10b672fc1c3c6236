-- The database the app ships as assets/ariflife.2.0.sqlite: one table per entity, as ORMLite
-- maps it (dates as text), and the image store of DatabaseHelper.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE REGIONS (id BIGINT PRIMARY KEY, name VARCHAR, country VARCHAR, `offset` BIGINT, `rank` BIGINT,
  status VARCHAR, updated_at VARCHAR, tournament_comm_id BIGINT, tournament_name VARCHAR,
  tournament_start_time VARCHAR, tournament_end_time VARCHAR, tournament_id BIGINT);

CREATE TABLE COMMUNITIES (id BIGINT PRIMARY KEY, name VARCHAR, status BIGINT, updated_at VARCHAR);

CREATE TABLE EVENTS (id BIGINT PRIMARY KEY, name VARCHAR, type VARCHAR, region_id BIGINT, community_id BIGINT,
  status BIGINT, `rank` BIGINT, start_time VARCHAR, end_time VARCHAR, organizer VARCHAR, description VARCHAR,
  cover_charge VARCHAR, dress_code VARCHAR, age_limit VARCHAR, venue_name VARCHAR, address VARCHAR,
  address2 VARCHAR, city VARCHAR, state VARCHAR, zip VARCHAR, phone VARCHAR, webpage VARCHAR,
  latitude DOUBLE PRECISION, longitude DOUBLE PRECISION, image_medium VARCHAR, image_large VARCHAR,
  updated_at VARCHAR, attending_flag BOOLEAN);

CREATE TABLE PLACES (id BIGINT PRIMARY KEY, name VARCHAR, type VARCHAR, category VARCHAR, region_id BIGINT,
  community_id BIGINT, `rank` BIGINT, description VARCHAR, address VARCHAR, address2 VARCHAR, city VARCHAR,
  state VARCHAR, zip VARCHAR, phone VARCHAR, webpage VARCHAR, promotion VARCHAR, mon_open VARCHAR,
  mon_close VARCHAR, tue_thur_open VARCHAR, tue_thur_close VARCHAR, fri_open VARCHAR, fri_close VARCHAR,
  sun_open VARCHAR, sun_close VARCHAR, latitude DOUBLE PRECISION, longitude DOUBLE PRECISION,
  image_medium VARCHAR, image_large VARCHAR, updated_at VARCHAR);

CREATE TABLE GAME_SCORES (id BIGINT PRIMARY KEY, tournament_id BIGINT, division VARCHAR, game_time VARCHAR,
  team1 VARCHAR, team2 VARCHAR, team1_score VARCHAR, team2_score VARCHAR, status BIGINT, updated_at VARCHAR);

CREATE TABLE NEWS_CATEGORIES (id BIGINT PRIMARY KEY, name VARCHAR, status BIGINT, `rank` BIGINT,
  updated_at VARCHAR);

CREATE TABLE NEWS_ITEMS (id BIGINT PRIMARY KEY, category_id BIGINT, title VARCHAR, description VARCHAR,
  url VARCHAR, status BIGINT, published_at VARCHAR, updated_at VARCHAR);

CREATE TABLE USER_CONFIG (id VARCHAR PRIMARY KEY, value VARCHAR);

CREATE TABLE IMAGES (id TEXT PRIMARY KEY, image BLOB);
