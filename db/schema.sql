-- Tables of the workflow engine (MariaDB / MySQL).

create table twf (
  wfcode varchar(20) not null primary key,
  wfname varchar(100),
  findnewflow char(1)
);

create table twfe (
  workflowid bigint not null primary key,
  name varchar(20),
  state int
);

create table trole (
  roleid varchar(20) not null primary key,
  rolename varchar(100),
  split char(1),
  accept int default 0,
  supflag char(1)
);

create table tuser (
  userid varchar(20) not null primary key,
  username varchar(100),
  email varchar(200),
  groupname varchar(20),
  supervisor varchar(20)
);

create table trus (
  roleid varchar(20) not null,
  userid varchar(20) not null,
  primary key (roleid, userid)
);

create table thrg (
  hierarchygroup varchar(20) not null primary key,
  commandcode varchar(20),
  description varchar(100),
  priority int
);

create table twfg (
  wfcode varchar(20) not null,
  hierarchygroup varchar(20) not null,
  primary key (wfcode, hierarchygroup)
);

create table thr (
  hierarchygroup varchar(20) not null,
  stepid int not null,
  roleid varchar(20),
  secondline varchar(100),
  primary key (hierarchygroup, stepid)
);

create table tcommand (
  commandcode varchar(20) not null primary key,
  expressionary varchar(500)
);

create table tcondition (
  condid varchar(20) not null primary key,
  fieldvalidate varchar(50),
  operator varchar(20),
  fieldvalue varchar(200)
);

create table taction (
  action varchar(10) not null primary key,
  actionname varchar(100),
  type varchar(2)
);

create table taps (
  status varchar(10) not null primary key,
  statusname varchar(100)
);

create table tstep (
  wfcode varchar(20),
  step varchar(10) not null,
  action varchar(10) not null,
  nextstep varchar(10),
  joinstep varchar(10),
  flowid varchar(10)
);

create table tleave (
  serialid int not null primary key,
  leaveuserid varchar(20),
  effdate date,
  enddate date
);

create table tdleave (
  serialid int not null,
  userid varchar(20) not null,
  primary key (serialid, userid)
);

create table tmailconfig (
  mailserver varchar(100),
  fromaddr varchar(200)
);

create table tmailcontent (
  mailcode varchar(20) not null primary key,
  fromaddr varchar(200),
  toaddr varchar(500),
  ccaddr varchar(500),
  bccaddr varchar(500),
  mailsubject varchar(200),
  mailcontent text
);

create table mapr (
  KeyID bigint not null auto_increment primary key,
  SeqNo float,
  UpdateUserCode varchar(20),
  UpdateDate datetime,
  LockUserCode varchar(20),
  LockDate datetime,
  QuoteNo varchar(30),
  ApplicationNo varchar(30),
  PolicyNo varchar(30),
  workflowid bigint,
  roleid varchar(20),
  owner varchar(20),
  action varchar(10),
  startdate datetime,
  finishdate datetime,
  status varchar(10),
  currentstep varchar(1),
  applicationid varchar(30)
);

-- columns in the order of the "insert into hmapr select" lists
create table hmapr (
  SeqNo float,
  UpdateUserCode varchar(20),
  UpdateDate datetime,
  LockUserCode varchar(20),
  LockDate datetime,
  QuoteNo varchar(30),
  ApplicationNo varchar(30),
  PolicyNo varchar(30),
  workflowid bigint,
  roleid varchar(20),
  owner varchar(20),
  action varchar(10),
  startdate datetime,
  finishdate datetime,
  status varchar(10),
  currentstep varchar(1)
);

create table lmapr (
  SeqNo float,
  UpdateUserCode varchar(20),
  UpdateDate datetime,
  LockUserCode varchar(20),
  LockDate datetime,
  logsysdate datetime,
  QuoteNo varchar(30),
  ApplicationNo varchar(30),
  PolicyNo varchar(30),
  workflowid bigint,
  roleid varchar(20),
  owner varchar(20),
  action varchar(10),
  startdate datetime,
  finishdate datetime,
  status varchar(10),
  currentstep varchar(1)
);

create table mapwf (
  keyid bigint not null auto_increment primary key,
  SeqNo float,
  UpdateUserCode varchar(20),
  UpdateDate datetime,
  LockUserCode varchar(20),
  LockDate datetime,
  QuoteNo varchar(30),
  ApplicationNo varchar(30),
  PolicyNo varchar(30),
  wfcode varchar(20),
  hierarchygroup varchar(20),
  workflowid bigint,
  workflowdate datetime,
  completedate datetime,
  status varchar(10),
  entryuser varchar(20),
  Version varchar(10)
);

create table lmapwf (
  SeqNo float,
  UpdateUserCode varchar(20),
  UpdateDate datetime,
  LockUserCode varchar(20),
  LockDate datetime,
  logsysdate datetime,
  QuoteNo varchar(30),
  ApplicationNo varchar(30),
  PolicyNo varchar(30),
  wfcode varchar(20),
  hierarchygroup varchar(20),
  workflowid bigint,
  workflowdate datetime,
  completedate datetime,
  status varchar(10),
  entryuser varchar(20),
  version varchar(10)
);
